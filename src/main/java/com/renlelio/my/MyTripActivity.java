/*
 * Shows the signed-in user's trips in a pull-to-refresh list and loads them from a server one page
 * at a time. initModule wires the list to a shared tripList and requests page 0. Pulling down
 * starts over at page 0, and pulling up requests the next page. getMyTripData posts the user id
 * and page, turns each returned row into a MyTripEntity with up to four waypoints, and refreshes
 * the adapter; pageCurrent is moved back when a later page fails or comes back empty. Deleting a
 * trip is handled by MyTripAdapter.
 */
package com.renlelio.my;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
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
import com.renlelio.entity.MyTripEntity;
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
 * 我的行程 类
 *
 */

public class MyTripActivity extends MyActivity {
	private PullToRefreshListView tripListview;
	private MyTripAdapter adapter;
	/**
	 * Shared with MyTripAdapter, which also removes entries from this list after a delete.
	 */
	private List<MyTripEntity> tripList;
	private FilletDialog dialog;
	private LinearLayout emptyLayout;
	private int y = 0;
	/**
	 * Zero-based page last requested; a failed or empty later page sets it back by one.
	 */
	private int pageCurrent = 0;
	
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_my_throw);
	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("我的行程");
		// 显示加载效果
		dialog = Mdialog.createFilletDialog(this);
		dialog.show();
		
		// These lookups depend on the layout set in onCreate.
		emptyLayout = (LinearLayout) findViewById(R.id.my_throw_image_layout);
		tripList = new ArrayList<MyTripEntity>();
		tripListview = (PullToRefreshListView) findViewById(R.id.my_throw_listview);
		adapter = new MyTripAdapter(MyTripActivity.this, tripList);
		tripListview.setAdapter(adapter);
		
		// 获取我的行程数据
		getMyTripData(0);
		tripListview.setMode(Mode.BOTH);
		tripListview.setOnRefreshListener(new OnRefreshListener<ListView>() {  
            @Override  
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	//下拉刷新
            	if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
            		// Clearing first empties the screen at once; the page-0 reply clears the list
            		// again before appending.
            		tripList.clear();
            		adapter.notifyDataSetChanged();
            		pageCurrent = 0;
            		getMyTripData(0);
            	}else{
            		//上拉加载  
            		y = tripList.size();
            		// Example: after pages 0 and 1, this moves to 2 and requests page 2; a reply
            		// without status "1" sets it back to 1.
            		pageCurrent += 1;
            		getMyTripData(pageCurrent);
            		ListView listView= tripListview.getRefreshableView();
            		listView.setSelection(y);
            	}
            	
            	// The indicator closes after one second whether or not the reply has come.
            	tripListview.postDelayed(new Runnable() {  
                    @Override  
                    public void run() {  
                    	tripListview.onRefreshComplete();  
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
	
	// 获取我的行程数据
	public void getMyTripData(int page) {
		String url = "https://api.service-host.example/trip/my_trip";
		SharedPreferences read = getSharedPreferences("accountImf", MODE_PRIVATE);
		// Falls back to 0 when no id is stored under "id".
		int id = read.getInt("id", 0);
		RequestParams params = new RequestParams();
		params.put("user_id", id);
		params.put("page", page);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Logs the whole raw reply at info level.
				Log.i("我的行程",responseString);
				try {
					JSONObject json = new JSONObject(responseString);
					String status = json.getString("status");
					if (status.equals("1")) {
						JSONArray jsonArray = json.getJSONArray("data");
						// A page-0 reply replaces whatever rows are present rather than adding to
						// them.
						if (page == 0) {
							tripList.clear();
						}
						for(int i = 0;i < jsonArray.length(); i++){
							MyTripEntity trip = new MyTripEntity();
							JSONObject formObject = jsonArray.getJSONObject(i);
							String from = formObject.getString("from_id");
							String to = formObject.getString("to_id");
							String from_time = formObject.getString("from_time");
							String to_time = formObject.getString("to_time");
							String add_time = formObject.getString("add_time");
							// This is the trip's own id, declared inside the handler and separate
							// from the user id sent in the request.
							int id = formObject.getInt("id");
							JSONArray way_id = formObject.getJSONArray("way_id");
							// Four slots, each defaulting to an empty string, and the code expects
							// at most four waypoint entries; for example, way_id ["a","b"] fills
							// slots 0 and 1 and leaves slots 2 and 3 empty.
							String waylists[] = new String[]{"","","",""};
							if(way_id.length()!=0){
								for(int j = 0;j < way_id.length(); j++){
									waylists[j] = way_id.getString(j);
								}
							}
							
							trip.setWayA(waylists[0]);
							trip.setWayB(waylists[1]);
							trip.setWayC(waylists[2]);
							trip.setWayD(waylists[3]);
							
							trip.setId(id);
							trip.setAdd_time(Utils.getStrTimeFormat(add_time));
							trip.setFrom(from);
							trip.setFrom_time(Utils.getStrTime2(from_time));
							trip.setTo(to);
							trip.setTo_time(Utils.getStrTime2(to_time));
							
							tripList.add(trip);
						}
						adapter.notifyDataSetChanged();
						// Hidden on any status "1" reply, even one with an empty data array.
						emptyLayout.setVisibility(View.GONE);
						// 关闭加载效果
						dialog.dismiss();
					} else {
						// 关闭加载效果
						dialog.dismiss();
						// Page 0 with no data shows the empty placeholder; later pages step back
						// and show a "no more" toast instead.
						if(page==0){
							emptyLayout.setVisibility(View.VISIBLE);
						}else{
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
				// A failed first page leaves pageCurrent at 0.
				if (page > 0) {
					pageCurrent = page - 1;
				}
				// 关闭加载框
				dialog.dismiss();
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}
}
