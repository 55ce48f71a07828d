/*
 * Binds a list of order entities to rows of the order list, and lets the user call the contact,
 * open the order's pictures or take the order. Each row's take button opens a confirmation dialog
 * through showDialog. Confirming it calls receiveOrder, which posts the order and the stored
 * account id to the server. The response then decides which screen opens next. The list reference
 * is shared with the owner, so the owner can add rows and call notifyDataSetChanged, or replace
 * the whole list with dataChange.
 */
package com.renlelio.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.R;
import com.renlelio.entity.OrderEntity;
import com.renlelio.my.ApplyActivity;
import com.renlelio.pub.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied, so changes the owner makes to this list show after
	 * notifyDataSetChanged.
	 */
	private List<OrderEntity> orderList;

	public OrderAdapter(Context context, List<OrderEntity> orderList) {
		this.context = context;
		this.orderList = orderList;
	}

	/**
	 * Swaps in a new list and redraws; later changes to the old list no longer reach the adapter.
	 */
	public void dataChange(List<OrderEntity> orderList) {
		this.orderList = orderList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// Rows are recycled: a view is inflated and its children looked up once, then the holder
		// is cached in the view tag and reused on later binds.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order,
					null);
			holder.distanceText = (TextView) convertView.findViewById(R.id.item_order_distance_text);
			holder.timeText = (TextView) convertView.findViewById(R.id.item_order_time_text);
			holder.titleText = (TextView) convertView.findViewById(R.id.item_order_title_text);
			holder.detailText = (TextView) convertView.findViewById(R.id.item_order_detail_text);
			holder.finishTimeText = (TextView) convertView.findViewById(R.id.item_order_finish_time_text);
			holder.telText = (TextView) convertView.findViewById(R.id.item_order_tel_text);
			holder.linkmanText = (TextView) convertView.findViewById(R.id.item_order_link_man_text);
			holder.addrText = (TextView) convertView.findViewById(R.id.item_order_addr_text);
			holder.payText = (TextView) convertView.findViewById(R.id.item_order_pay_text);
			holder.picTextBtn = (TextView) convertView.findViewById(R.id.item_order_pic_text);
			holder.callImage = (ImageView) convertView.findViewById(R.id.item_order_call_image);
			holder.btn = (Button) convertView.findViewById(R.id.item_order_btn);
			holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.item_order_title_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field and listener below is set again on each bind, because a recycled row still
		// carries the previous order's values.
		final OrderEntity entity=orderList.get(position);
		
		holder.distanceText.setText("距您"+entity.getDistance()+"千米");
		holder.timeText.setText(entity.getAdd_time());
		holder.titleText.setText(entity.getTitle());
		holder.detailText.setText(entity.getDes());
		holder.finishTimeText.setText(entity.getFinish_time());
		holder.telText.setText(entity.getTel());
		holder.linkmanText.setText(entity.getLinkman());
		holder.addrText.setText(entity.getAddress());
		holder.payText.setText(entity.getReward()+"元");
		
		// ACTION_CALL dials directly rather than opening the dialer, which on Android needs the
		// CALL_PHONE permission.
		holder.callImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+entity.getTel()));
				context.startActivity(intent);
			}
		});
		
		// Only orders with type id 2 show the title layout; every other type hides it.
		if(entity.getType_id()==2){
			holder.titleLayout.setVisibility(View.VISIBLE);
		}else{
			holder.titleLayout.setVisibility(View.GONE);
		}
		
		// The picture button is hidden when the order has no images, so its listener below is only
		// reachable for orders that have a picture list.
		if(entity.isImage()){
			holder.picTextBtn.setVisibility(View.VISIBLE);
		}else{
			holder.picTextBtn.setVisibility(View.GONE);
		}
		
		holder.picTextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,OrderDetailPicActivity.class);
				// The cast needs getPicList to return an ArrayList, which is how
				// OrderMoneyFragment builds it.
				intent.putStringArrayListExtra("picList", (ArrayList<String>) entity.getPicList());
				context.startActivity(intent);
			}
		});
		
		holder.btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each row's button captures its own entity's type id and id, so the dialog acts
				// on the order that was tapped.
				showDialog(entity.getType_id(),entity.getId());
			}
		});

		return convertView;
	}
	
	
	//去抢单
	public void receiveOrder(final int type_id,final int id){
		String url="https://api.service.example/order/receive_order";
		SharedPreferences sharedPreferences=context.getSharedPreferences("accountImf", Context.MODE_PRIVATE);
		// Falls back to 0 when no account id has been stored under "accountImf".
		int user_id=sharedPreferences.getInt("id", 0);
		RequestParams params=new RequestParams();
		params.put("receive_user_id", user_id);
		params.put("type_id", type_id);
		params.put("id", id);
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject json=new JSONObject(responseString);
					int status=json.getInt("status");
					String info=json.getString("info");
					// The server's info text is shown for every parsed response, whatever the
					// status.
					Utils.showShortToast(context, info);
					
					// Status 1 opens MyOrderActivity with the same type id, and status 2 opens
					// ApplyActivity; any other status only shows the toast.
					if(status==1){
						//抢单成功
						Intent intent=new Intent(context, MyOrderActivity.class);
						intent.putExtra("type_id", type_id);
						context.startActivity(intent);
					}else if(status==2){
						//跳转到申请页面
						Intent intent=new Intent(context, ApplyActivity.class);
						context.startActivity(intent);
					}

				} catch (JSONException e) {
					Utils.showDataErrorToast(context);
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.showNetErrorToast(context);
			}
		});
	}
	
	/**
	 * Shows a confirmation dialog whose confirm button calls receiveOrder with the given type id
	 * and id.
	 */
	public void showDialog(final int type_id,final int id){
		View layout=LayoutInflater.from(context).inflate(R.layout.dialog_order_risk, null);
		final Dialog dialog=new Dialog(context, R.style.transparentFrameWindowStyle);
		dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window=dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl=window.getAttributes();
		wl.width=ViewGroup.LayoutParams.WRAP_CONTENT;
		wl.height=ViewGroup.LayoutParams.WRAP_CONTENT;
		// Applies the wrap-content size to the dialog window, overriding the fill-parent width
		// given with setContentView.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	
		// The buttons are found through the window, which already holds the inflated layout after
		// setContentView.
		Button cancelBtn=(Button) window.findViewById(R.id.dialog_order_risk_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		Button confirmBtn=(Button) window.findViewById(R.id.dialog_order_risk_confirm_btn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request runs asynchronously, so the dialog is closed at once without waiting
				// for the response.
				receiveOrder(type_id,id);
				dialog.cancel();
			}
		});
		
	}

	/**
	 * Caches one row's child views so getView can skip findViewById when it reuses a row.
	 */
	public class ViewHolder {
		
		private TextView distanceText; //距您多少距离
		private TextView timeText; //订单下单时间
		private TextView titleText; //订单标题
		private TextView detailText; //订单详情
		private TextView finishTimeText;//订单完成时间
		private TextView telText; //联系电话
		private TextView linkmanText; //联系人
		private TextView addrText; //地址
		private TextView payText;//回报金额
		private TextView picTextBtn;//图文详情按钮
		private ImageView callImage;//打电话图标
		private Button btn;//抢单按钮
		private RelativeLayout titleLayout;//标题布局
	}

}
