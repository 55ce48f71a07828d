/*
 * Paged list of the user's orders from the pay list endpoint, shown with MyOrderAdapter inside a
 * pull-to-refresh list. onCreateView registers a local broadcast receiver, reads the coordinates
 * from the arguments and the user id from "accountImf", then requests page 0. Pulling down or
 * receiving the refresh broadcast clears the list and reloads page 0; pulling up requests the next
 * page. Each response appends parsed entries to ordersList, which the adapter shares, and
 * pageCurrent tracks the last page asked for, rolled back when a later page fails or comes back
 * empty. Tapping a row opens MyOrderDetailActivity for that order.
 */
package com.renlelio.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.renlelio.entity.MyOrderEntity;
import com.renlelio.pub.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderMoneyFragment extends Fragment implements OnItemClickListener {
	
	private PullToRefreshListView ordersListview;
	private LinearLayout emptyLayout;
	
	private MyOrderAdapter adapter;
	private List<MyOrderEntity> ordersList;
	private View view;
	/**
	 * Row count before a pull-up load, used as the index the list is moved to.
	 */
	private int y = 0;
	/**
	 * Zero-based index of the last page requested.
	 */
	private int pageCurrent = 0;
	private String longitude,latitude;
	private LocalBroadcastManager localBroadcastManager;
	private RefreshBroadcastReceiver receiver;
	private int userId;
	
	/**
	 * Coordinates go through the arguments Bundle so onCreateView can read them back, including
	 * after the system recreates the fragment.
	 */
	public static MyOrderMoneyFragment newInstance(String longitude,String latitude) {
		MyOrderMoneyFragment newFragment = new MyOrderMoneyFragment();
		Bundle bundle = new Bundle();
		bundle.putString("longitude", longitude);
		bundle.putString("latitude", latitude);
		newFragment.setArguments(bundle);
		return newFragment;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_order_item, container, false);
		
        IntentFilter intentFilter = new IntentFilter();
        // MyOrderServiceFragment registers for this same action, so one broadcast reloads both
        // lists.
        intentFilter.addAction("com.renlelio.order.MyOrderMoneyandServiceFragment.REFRESH_BROADCAST");
        receiver = new RefreshBroadcastReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Registered once per created view and unregistered in onDestroyView, keeping each
        // registration paired with one view.
        localBroadcastManager.registerReceiver(receiver, intentFilter);
        
		emptyLayout = (LinearLayout) view.findViewById(R.id.order_item_image_layout);
		ordersListview = (PullToRefreshListView) view.findViewById(R.id.order_item_listview);
		
		ordersList = new ArrayList<MyOrderEntity>();
		adapter = new MyOrderAdapter(getActivity(), ordersList);
		ordersListview.setAdapter(adapter);
		
		longitude = getArguments().getString("longitude");
		latitude = getArguments().getString("latitude");
		// 0 when no account id is stored, e.g. after the settings screen cleared these
		// preferences.
		userId = getActivity().getSharedPreferences("accountImf", Context.MODE_PRIVATE)
				.getInt("id", 0);
		getOrdersData(0,longitude,latitude);
		
		ordersListview.setMode(Mode.BOTH);
		ordersListview.setOnItemClickListener(this);
		ordersListview.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling from the top empties the list and restarts at page 0; pulling from the
				// bottom keeps the rows and asks for the next page, e.g. 10 rows after page 0 give
				// y=10 and a request for page 1.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					ordersList.clear();
					adapter.notifyDataSetChanged();
					pageCurrent = 0;
					getOrdersData(0,longitude,latitude);
				}else {
					y = ordersList.size();
					pageCurrent+=1;
					getOrdersData(pageCurrent,longitude,latitude);
					ordersListview.getRefreshableView().setSelection(y);
				}
                // The spinner is closed after a fixed second, whenever and however the request
                // ends.
                ordersListview.postDelayed(new Runnable() {  
                    @Override  
                    public void run() {  
                    	ordersListview.onRefreshComplete();  
                    }  
                },1000);  
			}
		});
		
    
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		localBroadcastManager.unregisterReceiver(receiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list view's positions run one ahead of ordersList, so position 1 maps to the first
		// order.
		MyOrderEntity entity = ordersList.get(position-1);
		Intent intent = new Intent(getActivity(),MyOrderDetailActivity.class);
		intent.putExtra("id", entity.getId());
		// The detail screen is told which endpoint to load, here the pay detail one.
		intent.putExtra("url", "https://api.orders.example/pay/my_re_pay_detail");
		intent.putExtra("distance", entity.getDistance());
		startActivity(intent);
	}

	
	
    /**
     * Posts user_id, page and coordinates; results are appended, so a caller wanting a fresh list
     * clears ordersList and resets pageCurrent first, as the pull-down and broadcast paths do.
     */
    public void getOrdersData(int page,String longitude,String latitude) {
		String url = "https://api.orders.example/pay/my_re_pay_list";
		final Context context = getActivity().getApplicationContext();
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		params.put("page", page);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					// getString also turns a numeric status into text, so both 1 and "1" count as
					// success.
					if (json.getString("status").equals("1")) {
						JSONArray array = json.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object2 = array.getJSONObject(i);
							MyOrderEntity entity = new MyOrderEntity();

							int id = object2.getInt("id");
							String title = object2.getString("title");
							String finish_time = object2.getString("finish_time");
							String add_time = object2.getString("add_time");
							String distance = object2.getString("distance");
							int state = object2.getInt("state");
							String stateName = object2.getString("name");
							
							entity.setId(id);
							// Marks these as money orders, so MyOrderAdapter shows the position
							// and title icons with the finish date label.
							entity.setType_id(2);
							entity.setTitle(title);
							entity.setFinish_time(Utils.getStrTime2(finish_time));
							entity.setAdd_time(Utils.getStrTimeFormat(add_time));
							entity.setDistance(distance);
							entity.setState(state);
							entity.setStateName(stateName);

							ordersList.add(entity);
						}
						// The dialog held by MyOrderActivity is dismissed on every outcome:
						// success, empty result, bad JSON and network failure.
						MyOrderActivity.dialog.dismiss();
						adapter.notifyDataSetChanged();
						emptyLayout.setVisibility(View.GONE);
					} else {	
						MyOrderActivity.dialog.dismiss();
						// A non-success status on page 0 means there are no orders, so the empty
						// view is shown; on a later page it means no more, and pageCurrent falls
						// back so the next pull-up asks for that page again, e.g. a failed page 3
						// returns it to 2.
						if (page == 0) {
							emptyLayout.setVisibility(View.VISIBLE);
						}else {
							pageCurrent = page - 1;
							Utils.showShortToast(context
									, "没有更多内容");
						}
					}
				} catch (JSONException e) {
					MyOrderActivity.dialog.dismiss();
					Utils.showDataErrorToast(context);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				// A later page is rolled back on network failure too; page 0 has no earlier page
				// to fall back to.
				if (page > 0) {
					pageCurrent = page - 1;
				}
				MyOrderActivity.dialog.dismiss();
				Utils.showNetErrorToast(context);
			}
		});
	}
    
    public class RefreshBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Same reset as pulling down: empty the list, restart at page 0 and reload.
			ordersList.clear();
			adapter.notifyDataSetChanged();
			pageCurrent = 0;
			getOrdersData(0, longitude, latitude);
		}
    }

}
