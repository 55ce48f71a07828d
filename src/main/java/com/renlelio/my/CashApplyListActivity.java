/*
 * Lists the user's past withdrawal requests. On start it posts the stored user id to cash_list,
 * turns each returned record into a CashApplyEntity and shows them through CashApplyAdapter. A
 * record without a cardholder is flagged by type and shows its account. A card record shows the
 * bank followed by the card's last four digits. A status other than 1 reveals emptyLayout instead
 * of filling the list.
 */
package com.renlelio.my;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.R;
import com.renlelio.entity.CashApplyEntity;
import com.renlelio.pub.Mdialog;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.FilletDialog;
import com.renlelio.pub.extendsclass.MyActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashApplyListActivity extends MyActivity {

	private List<CashApplyEntity> applyList;
	private ListView applyListview;
	private LinearLayout emptyLayout;
	private FilletDialog dialog;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_cash_apply_list);
	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("提现记录");
		emptyLayout=(LinearLayout)findViewById(R.id.cash_apply_list_image_layout);
		applyListview = (ListView) findViewById(R.id.cash_apply_list_listview);
		// The list must exist before getCashApplyData runs, because the response handler appends
		// to it.
		applyList = new ArrayList<CashApplyEntity>();
		getCashApplyData();
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void setSpecialListener() {
		
	}

	public void getCashApplyData(){
		if(dialog==null){
			dialog=Mdialog.createFilletDialog(this);
		}else{
			dialog.show();
		}
		String url="https://api.service.example/cash/cash_list";
		int id = getSharedPreferences("accountImf", MODE_PRIVATE).getInt("id", 0);
		RequestParams params=new RequestParams();
		params.put("user_id", id);
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject object=new JSONObject(responseString);
					if(object.getInt("status")==1){
						JSONArray array=object.getJSONArray("data");
						for(int i=0;i<array.length();i++){
							CashApplyEntity entity=new CashApplyEntity();
							JSONObject oi=array.getJSONObject(i);
							String name=oi.getString("cardholder");
							// getString returns a JSON null cardholder as the text "null", so both
							// that text and an empty string mark the non-card record type.
							if(name.equals("null")||name.equals("")){
								entity.setType(true);
								entity.setAccount(oi.getString("account"));
								entity.setName("");
							}else{
								entity.setType(false);
								entity.setName(name);
								String cardNum=oi.getString("cardnum");
								// Only the last four digits are kept: bank "B" with cardnum
								// "6222001234" gives "B(1234)". Math.max keeps shorter numbers
								// whole, so cardnum "12" gives "B(12)".
								entity.setAccount(oi.getString("bank")+"("+cardNum.substring(Math.max(0, cardNum.length()-4), cardNum.length())+")");
							}
							applyList.add(entity);
						}
						// The adapter is created only after every record is parsed. A malformed
						// record therefore aborts the whole list and leads to the data-error
						// toast.
						CashApplyAdapter adapter=new CashApplyAdapter(CashApplyListActivity.this,R.layout.item_cash_apply,applyList);
						applyListview.setAdapter(adapter);
						dialog.dismiss();
					}else{
						dialog.dismiss();
						emptyLayout.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					dialog.dismiss();
					Utils.showDataErrorToast(getApplicationContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				dialog.dismiss();
				Utils.showNetErrorToast(getApplicationContext());
			}
			
		});
	}
}
