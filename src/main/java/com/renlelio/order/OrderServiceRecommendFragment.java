/*
 * Shows a paged list of recommended service orders near a position, with pull-down to reload from
 * the first page and pull-up to fetch the next one. newInstance stores longitude and latitude in
 * the arguments Bundle; onCreateView reads them back, binds OrderAdapter to ordersList and
 * requests page 0. getOrdersData posts the user id, page and coordinates, turns each returned item
 * into an OrderEntity added to ordersList, then refreshes the adapter. The refresh listener and
 * the response callbacks share pageCurrent, which is stepped back by one whenever a later page
 * returns no data or fails.
 */
package com.renlelio.order;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.renlelio.entity.OrderEntity;
import com.renlelio.pub.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderServiceRecommendFragment extends Fragment {

	private View view;
	private LinearLayout emptyLayout;
	private PullToRefreshListView ordersListview;
	private List<OrderEntity> ordersList;
	private OrderAdapter adapter;
	/**
	 * Number of rows before a pull-up, used as the position handed to setSelection.
	 */
	private int y = 0;
	/**
	 * Index of the most recently requested page; 0 is the first. Pull-up increments it before the
	 * call, and the callbacks undo that step for an empty or failed page.
	 */
	private int pageCurrent = 0;

	// 新建一个Fragment
	public static OrderServiceRecommendFragment newInstance(String longitude,
			String latitude) {
		// Arguments are kept in a Bundle so onCreateView can read the coordinates back.
		OrderServiceRecommendFragment newFragment = new OrderServiceRecommendFragment();
		Bundle bundle = new Bundle();
		bundle.putString("longitude", longitude);
		bundle.putString("latitude", latitude);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 加载布局
		view = inflater.inflate(R.layout.fragment_order_item, container, false);
		// 初始化
		emptyLayout = (LinearLayout) view
				.findViewById(R.id.order_item_image_layout);
		ordersListview = (PullToRefreshListView) view
				.findViewById(R.id.order_item_listview);
		ordersList = new ArrayList<OrderEntity>();
		// The adapter is given this list, and each change to it is followed by
		// notifyDataSetChanged before it shows.
		adapter = new OrderAdapter(getActivity(), ordersList);
		ordersListview.setAdapter(adapter);

		// 获取推荐的经度和纬度
		final String longitude = getArguments().getString("longitude");
		final String latitude = getArguments().getString("latitude");
		// 获取数据
		getOrdersData(0, longitude, latitude);

		// 下拉刷新上拉加载
		ordersListview.setMode(Mode.BOTH);
		ordersListview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// PULL_FROM_START means the list was pulled down at its top; otherwise it was
				// pulled up at its end.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					// 下拉刷新
					ordersList.clear();
					// The list is emptied on screen straight away, and the page-0 response clears
					// it again before adding rows.
					adapter.notifyDataSetChanged();
					pageCurrent = 0;
					getOrdersData(0, longitude, latitude);
				} else {
					// 上拉加载
					y = ordersList.size();
					// With only page 0 loaded, pageCurrent moves from 0 to 1 and page 1 is
					// requested.
					pageCurrent = pageCurrent + 1;
					getOrdersData(pageCurrent, longitude, latitude);
					ListView mlistView = ordersListview.getRefreshableView();
					// Selection happens right after the request is sent, before the reply; with 15
					// rows shown it selects position 15, where the first new row will land.
					mlistView.setSelection(y);
				}
				// 延迟1s取消刷新
				ordersListview.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The refresh header is hidden 1000 ms after the pull, regardless of the
						// response.
						ordersListview.onRefreshComplete();
					}
				}, 1000);
			}
		});

		return view;
	}

	// 获取数据
	public void getOrdersData(final int page, String longitude, String latitude) {
		String url = "https://api.backend.example/recommend/re_service_list";
		final Context context = getActivity().getApplicationContext();
		SharedPreferences sp = getActivity().getSharedPreferences("accountImf",
				Activity.MODE_PRIVATE);
		// If accountImf has no id, 0 is read and sent as user_id anyway.
		int userId = sp.getInt("id", 0);
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		params.put("page", page);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject root = new JSONObject(responseString);
					// Only the exact text "1" leads to parsing the data array; other values take
					// the else branch.
					String status = root.getString("status");
					// 数据成功
					if (status.equals("1")) {
						// 获取数据
						JSONArray data = root.getJSONArray("data");
						// Page 0 replaces the list, while higher pages append.
						if (page == 0) {
							ordersList.clear();
						}
						for (int i = 0; i < data.length(); i++) {
							JSONObject item = data.getJSONObject(i);
							// 实例化一个服务单类
							OrderEntity entity = new OrderEntity();
							String id = item.getString("id");
							String type_id = item.getString("type_id");
							String des = item.getString("des");
							String finish_time = item
									.getString("finish_time");
							String address = item.getString("address");
							String reward = item.getString("reward");
							String linkman = item.getString("linkman");
							String linktel = item.getString("linktel");
							String add_time = item.getString("add_time");
							// 仅校验经纬度字段存在
							item.getString("latitude");
							// Neither value is kept, but getString throws JSONException if either
							// key is missing, so such an item sends parsing to the catch.
							item.getString("longitude");
							String distance = item.getString("distance");

							// 图片数组
							JSONArray picArray = item.getJSONArray("img");

							// 设置信息
							entity.setId(Integer.parseInt(id));
							entity.setType_id(Integer.parseInt(type_id));
							entity.setDes(des);
							entity.setFinish_time(Utils
									.getStrTime2(finish_time));
							entity.setAddress(address);
							entity.setReward(reward);
							entity.setLinkman(linkman);
							entity.setTel(linktel);
							entity.setAdd_time(Utils.getStrTimeFormat(add_time));
							entity.setDistance(distance);

							// 是否含有图片
							if (picArray == null || picArray.length() == 0) {
								entity.setImage(false);
							} else {
								// Each element of img is an object; its img field supplies one
								// picture string, added in array order.
								entity.setImage(true);
								List<String> picList = new ArrayList<String>();
								for (int j = 0; j < picArray.length(); j++) {
									JSONObject picItem = picArray
											.getJSONObject(j);
									String img = picItem.getString("img");
									picList.add(img);
								}
								entity.setPicList(picList);
							}

							ordersList.add(entity);
						}
						// Redraws once after the whole page has been added, then hides the empty
						// layout.
						adapter.notifyDataSetChanged();
						emptyLayout.setVisibility(View.GONE);
					} else {
						// 判断是否是第一次加载数据
						if (page == 0) {
							// 显示空白图
							emptyLayout.setVisibility(View.VISIBLE);
						} else {
							// 显示没有更多内容，下次重新取这一页
							pageCurrent = page - 1;
							// If page 2 returns a status other than "1", pageCurrent returns to 1,
							// so the next pull-up requests page 2 again.
							Utils.showShortToast(context, "没有更多内容");
						}
					}
				} catch (JSONException e) {
					// Reached on invalid JSON or a missing key; pageCurrent keeps its value.
					Utils.showDataErrorToast(context);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A failed page 0 keeps pageCurrent at 0; a failed page 5 sets it to 4, so page 5
				// is retried on the next pull-up.
				if (page > 0) {
					pageCurrent = page - 1;
				}
				Utils.showNetErrorToast(context);
			}
		});
	}
}
