/*
 * Shows a pull-to-refresh list of paid orders near a given city and position. Loading starts at
 * page 0 when the view is created. Pulling down clears the list and reloads page 0, and pulling up
 * asks for the next page. getOrdersData appends parsed rows to the list the OrderAdapter shares,
 * and pageCurrent is moved back when a later page brings nothing or fails, so the same page is
 * asked for again next time. Every response dismisses OrderActivity's shared dialog.
 */
package com.renlelio.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

public class OrderMoneyFragment extends Fragment {

	private View view;
	private PullToRefreshListView ordersListview;
	private OrderAdapter adapter;
	private List<OrderEntity> ordersList;
	private LinearLayout emptyLayout;


	//y为adapter的总长度，也就是adpater中item个数   获取下标
	private int y = 0;
	// 获取数据的页码
	private int pageCurrent = 0;

	/**
	 * Stores the query values as fragment arguments so onCreateView can read them again.
	 */
	public static OrderMoneyFragment newInstance(String city,String longitude,String latitude) {
		OrderMoneyFragment newFragment = new OrderMoneyFragment();
		Bundle bundle = new Bundle();
		bundle.putString("city", city);
		bundle.putString("longitude", longitude);
		bundle.putString("latitude", latitude);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_order_item, container, false);
		
		emptyLayout=(LinearLayout) view.findViewById(R.id.order_item_image_layout);

		ordersListview = (PullToRefreshListView) view.findViewById(R.id.order_item_listview);
		
		// The adapter holds this same list, so rows that getOrdersData appends show after
		// notifyDataSetChanged.
		ordersList=new ArrayList<OrderEntity>();
		adapter=new OrderAdapter(getActivity(), ordersList);
		ordersListview.setAdapter(adapter);
		
		final String city=getArguments().getString("city");
		final String longitude=getArguments().getString("longitude");
		final String latitude=getArguments().getString("latitude");

		getOrdersData(0,city,longitude,latitude);
		
		ordersListview.setMode(PullToRefreshBase.Mode.BOTH);

		ordersListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull down clears the rows and resets paging before loading page 0, since
				// getOrdersData only appends.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					ordersList.clear();
					adapter.notifyDataSetChanged();
					pageCurrent = 0;
					getOrdersData(0, city, longitude, latitude);
				} else {
					// Example: with 10 rows shown, y becomes 10 and page 1 becomes page 2. The
					// selection is set right after the request is sent, before the new rows
					// arrive.
					y = ordersList.size();
					pageCurrent++;
					getOrdersData(pageCurrent,city,longitude,latitude);
					ordersListview.getRefreshableView()
							.setSelection(y);
				}

				// The refresh indicator is stopped after a fixed second, whether or not the
				// request has finished.
				ordersListview.postDelayed(new Runnable() {

					@Override
					public void run() {
						ordersListview.onRefreshComplete();

					}
				}, 1000);

			}
		});

		return view;
	}

	public void getOrdersData(final int page,String city,String longitude,String latitude) {
		String url = "https://api.service.example/pay/pay_list";
		// The application context is captured here so the toasts do not need the activity when the
		// response comes back.
		final Context context = getActivity().getApplicationContext();
		int userId = getActivity().getSharedPreferences("accountImf", Context.MODE_PRIVATE).getInt("id", 0);
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		params.put("page", page);
		params.put("city", city);
		params.put("longitude", longitude);
		params.put("latitude", latitude);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					String status = json.getString("status");
					if (status.equals("1")) {
						JSONArray array = json.getJSONArray("data");
						// Each element must carry every key read below; a missing key or a
						// non-numeric id or type id stops the loop and goes to the catch, keeping
						// rows added before it.
						for (int i = 0; i < array.length(); i++) {
							JSONObject itemObject = array.getJSONObject(i);
							OrderEntity entity = new OrderEntity();
							
							String id = itemObject.getString("id");
							String type_id = itemObject.getString("type_id");
							String title = itemObject.getString("title");
							String des = itemObject.getString("des");
							String finish_time = itemObject.getString("finish_time");
							String address = itemObject.getString("address");
							String reward = itemObject.getString("reward");
							
							//发布人信息
							String linkman=itemObject.getString("linkman");
							String linktel=itemObject.getString("linktel");
							
							//下单时间
							String add_time=itemObject.getString("add_time");

							itemObject.getString("latitude");
							itemObject.getString("longitude");
							String distance=itemObject.getString("distance");
							
							JSONArray img=itemObject.getJSONArray("img");
							
							entity.setId(Integer.parseInt(id));
							entity.setType_id(Integer.parseInt(type_id));
							entity.setTitle(title);
							entity.setDes(des);
							// Both time fields are converted through Utils helpers before they are
							// stored for display.
							entity.setFinish_time(Utils.getStrTime2(finish_time));
							entity.setAddress(address);
							entity.setReward(reward);
							entity.setLinkman(linkman);
							entity.setTel(linktel);
							entity.setAdd_time(Utils.getStrTimeFormat(add_time));
							entity.setDistance(distance);
							
							// Rows with at least one image get a list of every element's "img"
							// string and isImage set to true, which makes the adapter show the
							// picture button.
							if(img!=null&&img.length()!=0){
								entity.setImage(true);
								
								List<String> picList=new ArrayList<String>();
								for (int j = 0; j < img.length(); j++) {
									JSONObject imgObject=img.getJSONObject(j);
									picList.add(imgObject.getString("img"));
								}
								
								entity.setPicList(picList);
								
							}else{
								entity.setImage(false);
							}
							
							
							
							
							ordersList.add(entity);
						}
						OrderActivity.dialog.dismiss();
						adapter.notifyDataSetChanged();
						// The empty placeholder is hidden only after a successful page.
						emptyLayout.setVisibility(View.GONE);
					} else {
						OrderActivity.dialog.dismiss();
						// Any status other than "1" means no data: on page 0 the empty placeholder
						// is shown, and on a later page pageCurrent steps back, so pulling up
						// again asks for the same page.
						if (page == 0) {
							emptyLayout.setVisibility(View.VISIBLE);
						} else{
							pageCurrent = page - 1;
							Utils.showShortToast(context, "没有更多内容");
						}
					}
				} catch (JSONException e) {
					OrderActivity.dialog.dismiss();
					Utils.showDataErrorToast(context);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A failed first page needs no rollback, since pageCurrent is already 0 or will be
				// reset by the next pull down.
				if (page > 0) {
					pageCurrent = page - 1;
				}
				OrderActivity.dialog.dismiss();
				Utils.showNetErrorToast(context);
			}
		});
	}


}
