/*
 * Lets the user give up an order by choosing one or more preset reasons and optionally adding
 * their own text, then posts that text to the cancel endpoint. The order's type id, id and user id
 * come from the launching intent. On success it notifies listeners through a local broadcast,
 * returns RESULT_OK and closes.
 */
package com.renlelio.order;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.R;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.MyActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCancelActivity extends MyActivity {


	private Button btn;
	private EditText edit;
	private CheckBox aBox,bBox,cBox,dBox;
	/**
	 * Each preset reason ends with a separator, so checked reasons can simply be joined one after
	 * another.
	 */
	private String[] reasons={"需要时间长，没时间;","了解后发现不合适;","交易成本太高，划不来;","办事地点太远;"};
	private String reason="";
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_order_cancel);
	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("放弃订单原因");
		
		aBox=(CheckBox) findViewById(R.id.order_cancel_a_checkbox);
		bBox=(CheckBox) findViewById(R.id.order_cancel_b_checkbox);
		cBox=(CheckBox) findViewById(R.id.order_cancel_c_checkbox);
		dBox=(CheckBox) findViewById(R.id.order_cancel_d_checkbox);
		
		
		edit=(EditText) findViewById(R.id.order_cancel_edit);
		// The button and checkboxes looked up here are used by setSpecialListener, so initModule
		// has to run before it.
		btn=(Button) findViewById(R.id.order_cancel_btn);
	}

	@Override
	public void initData() {
	}

	@Override
	public void setSpecialListener() {
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// At least one checkbox must be checked; typed text alone is not enough and only
				// brings up the prompt toast.
				if(aBox.isChecked()||bBox.isChecked()||cBox.isChecked()||dBox.isChecked()){
					// Reset on each click so that pressing the button again does not append the
					// reasons twice.
					reason="";
					if(aBox.isChecked())
						reason+=reasons[0];
					if(bBox.isChecked())
						reason+=reasons[1];
					if(cBox.isChecked())
						reason+=reasons[2];
					if(dBox.isChecked())
						reason+=reasons[3];
					
					// Example: boxes a and c checked plus the text "late" give reasons[0] +
					// reasons[2] + "late", in the fixed box order a to d.
					String personalReason=edit.getText().toString().trim();
					if(!personalReason.equals("")){
						reason+=personalReason;
					}
					
					cancelOrder(reason);
				}else{
					Utils.showShortToast(getApplicationContext(), "请选择取消订单原因");
				}
			}
		});
	}
	
	//取消订单
	public void cancelOrder(String reason){
		String url="https://api.service.example/order/cancel_order";
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		// Missing intent extras are sent as 0.
		params.put("type_id", getIntent().getIntExtra("type_id", 0));
		params.put("id", getIntent().getIntExtra("id", 0));
		params.put("user_id", getIntent().getIntExtra("user_id", 0));
		params.put("resion", reason);
		client.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject json=new JSONObject(responseString);
					// Status is compared as a string, so it matches whether the server sends 1 as
					// a number or as text.
					if(json.getString("status").equals("1")){
						Utils.showShortToast(getApplicationContext(), json.getString("info"));
						// Sent through LocalBroadcastManager, so only receivers in this app
						// registered for this action string get the refresh.
						Intent intent=new Intent("com.renlelio.order.MyOrderMoneyandServiceFragment.REFRESH_BROADCAST");
						LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(OrderCancelActivity.this);
						localBroadcastManager.sendBroadcast(intent);
						OrderCancelActivity.this.setResult(RESULT_OK);
						finish();
					}else{
						Utils.showShortToast(getApplicationContext(), json.getString("info"));
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}





}
