/*
 * Shows the signed-in user's service records in a pull-to-refresh list and loads them from a
 * server one page at a time. initModule builds the list over a shared serviceList and requests
 * page 0. Pulling down reloads from page 0, pulling up asks for the next page, and a local refresh
 * broadcast also reloads from page 0. getMyserviceData posts the user id and page number; on a
 * status of "1" it appends the parsed rows and refreshes the adapter, and pageCurrent is stepped
 * back when a later page fails or returns nothing. Tapping a row opens MyServiceDetailActivity
 * with that row's id.
 */
package com.renlelio.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.R;
import com.renlelio.entity.MyServiceEntity;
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

/**
 * 我的服务 类
 *
 */

public class MyServiceActivity extends MyActivity implements OnItemClickListener {
	private PullToRefreshListView serviceListview;
	private MyServiceAdapter adapter;
	/**
	 * The same list instance is handed to MyServiceAdapter, so clearing or adding here changes
	 * what the adapter shows once notifyDataSetChanged is called.
	 */
	private List<MyServiceEntity> serviceList;
	private FilletDialog dialog;
	private LocalBroadcastManager localBroadcastManager;
	private RefreshBroadcastReceiver receiver;
	private LinearLayout emptyLayout;
	/**
	 * Overwritten with each parsed row's id, so after a load it holds the id of the last row in
	 * that page's data.
	 */
	private int order_id;
	private int y = 0;
	/**
	 * Zero-based page last requested; pull-up adds one before the request, and a failed or empty
	 * reply sets it back to the page before.
	 */
	private int pageCurrent = 0;
	
	@Override
	public void onCreate() {
		// initModule looks up its views in this layout, so it relies on this call having run
		// first.
		setContentView(R.layout.activity_my_throw);
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.renlelio.my.MyMoneyandServiceFragment.REFRESH_BROADCAST");
		receiver=new RefreshBroadcastReceiver();
		localBroadcastManager=LocalBroadcastManager.getInstance(this);
		// Registered here and unregistered in onDestroy; only broadcasts sent through
		// LocalBroadcastManager with this exact action reach the receiver.
		localBroadcastManager.registerReceiver(receiver, filter);
	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("我的服务");
		// 显示加载效果
		dialog = Mdialog.createFilletDialog(this);
		dialog.show();
		
		emptyLayout = (LinearLayout) findViewById(R.id.my_throw_image_layout);
		serviceList = new ArrayList<MyServiceEntity>();
		serviceListview = (PullToRefreshListView) findViewById(R.id.my_throw_listview);
		adapter = new MyServiceAdapter(MyServiceActivity.this, serviceList);
		serviceListview.setAdapter(adapter);
		serviceListview.setOnItemClickListener(this);
		
		// 获取我的服务数据
		getMyserviceData(0);
		// Mode.BOTH enables both the pull-down refresh and the pull-up load handled below.
		serviceListview.setMode(Mode.BOTH);
		serviceListview.setOnRefreshListener(new OnRefreshListener<ListView>() {  
            @Override  
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	//下拉刷新
            	if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
            		// Clearing and notifying before the request empties the screen at once; the
            		// page-0 reply clears the list again before appending.
            		serviceList.clear();
            		adapter.notifyDataSetChanged();
            		pageCurrent = 0;
            		getMyserviceData(0);
            	}else{
            		//上拉加载  
            		y = serviceList.size();
            		// Example: after pages 0 and 1 are shown, this moves to 2 and page 2 is
            		// requested; if the reply is not status "1", pageCurrent returns to 1 and the
            		// next pull asks for page 2 again.
            		pageCurrent += 1;
            		getMyserviceData(pageCurrent);
            		// The request is asynchronous, so this selection uses the row count from
            		// before the new page arrives.
            		ListView listView= serviceListview.getRefreshableView();
            		listView.setSelection(y);
            	}
            	
            	// The refresh indicator closes after a fixed second, whether or not the request
            	// has answered by then.
            	serviceListview.postDelayed(new Runnable() {  
                    @Override  
                    public void run() {  
                    	serviceListview.onRefreshComplete();  
                    }  
                }, 1000);  
            }  
		});
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void setSpecialListener() {
		
	}
	
	/**
	 * Reloads from page 0 whenever the refresh broadcast arrives, clearing the visible rows first,
	 * the same way a pull-down does.
	 */
	public class RefreshBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context,Intent intent){
			//重新加载我的服务数据
			serviceList.clear();
			adapter.notifyDataSetChanged();
			pageCurrent = 0;
			getMyserviceData(0);
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(receiver);
	}
	
	// 获取我的服务数据
	public void getMyserviceData(int page) {
		// Posts user_id and a zero-based page; the user id comes from the "accountImf" preferences
		// and is 0 when none is stored.
		String url = "https://api.service-host.example/service/my_service_list";
		SharedPreferences read = getSharedPreferences("accountImf", MODE_PRIVATE);
		int id = read.getInt("id", 0);
		RequestParams params = new RequestParams();
		params.put("user_id", id);
		params.put("page", page);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					String status = json.getString("status");
					// Any status other than "1" means no data: an empty placeholder on page 0, or
					// a "no more" toast on later pages.
					if (status.equals("1")) {
						JSONArray jsonArray = json.getJSONArray("data");
						// A page-0 reply replaces the list rather than adding to it, even if rows
						// remain from an earlier load.
						if (page == 0) {
							serviceList.clear();
						}
						for(int i = 0;i < jsonArray.length(); i++){
							MyServiceEntity service = new MyServiceEntity();
							JSONObject formObject = jsonArray.getJSONObject(i);
							// A missing key throws JSONException, which ends the loop and falls
							// into the data-error branch below.
							order_id = formObject.getInt("id");
							String des = formObject.getString("des");
							String finish_time = formObject.getString("finish_time");
							String add_time = formObject.getString("add_time");
							int state = formObject.getInt("state");
							String name = formObject.getString("name");
							
							service.setId(order_id);
							service.setTitle(des);
							service.setAdd_time(Utils.getStrTimeFormat(add_time));
							service.setFinish_time(Utils.getStrTime2(finish_time));
							service.setState(state);
							service.setName(name);
							
							serviceList.add(service);
						}
						adapter.notifyDataSetChanged();
						// Hidden on every status "1" reply, even one whose data array is empty.
						emptyLayout.setVisibility(View.GONE);
						// 关闭加载效果
						dialog.dismiss();
					} else {
						// 关闭加载效果
						dialog.dismiss();
						if(page==0){
							emptyLayout.setVisibility(View.VISIBLE);
						}else{
							// Steps back so the next pull-up asks for this same page again.
							pageCurrent = page - 1;
							Utils.showShortToast(getApplicationContext(), "没有更多内容");
						}
					}
				} catch (JSONException e) {
					// 关闭加载框
					dialog.dismiss();
					Utils.showDataErrorToast(getApplicationContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Page 0 is never stepped back, so pageCurrent stays at 0 after a failed first
				// load.
				if (page > 0) {
					pageCurrent = page - 1;
				}
				// 关闭加载框
				dialog.dismiss();
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}
	
	//条目点击效果
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Click positions count the one header row that the pull-to-refresh list places above the
		// data, so position 1 maps to index 0 of serviceList.
		MyServiceEntity service = serviceList.get(position-1);
		Intent intent = new Intent(getApplicationContext(),MyServiceDetailActivity.class);
		intent.putExtra("id",service.getId());
		startActivity(intent);
	}
}
