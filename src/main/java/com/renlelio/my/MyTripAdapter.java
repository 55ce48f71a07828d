/*
 * Binds each trip in a shared list to a row showing its start and end points, up to four waypoints
 * and its times, and lets the user delete a trip after confirming in a dialog. getView recycles
 * rows through a ViewHolder and attaches a fresh delete listener bound to that row's trip. delTrip
 * posts the user and trip ids to the server; on success it removes the matching entry from the
 * list and redraws. Because this is the list MyTripActivity holds, a delete here also shrinks the
 * activity's tripList.
 */
package com.renlelio.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.R;
import com.renlelio.entity.MyTripEntity;
import com.renlelio.pub.Utils;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的行程 适配器类
 */
public class MyTripAdapter extends BaseAdapter {
	private List<MyTripEntity> myTripList;
	private Context context;

	public MyTripAdapter(Context context, List<MyTripEntity> myTripList) {
		this.context = context;
		// Stores the caller's list rather than a copy, so removals made here are seen by whoever
		// passed it in.
		this.myTripList = myTripList;
	}

	public void dataChange(List<MyTripEntity> myTripList) {
		// delTrip passes the same list back in, so this assignment changes nothing there and the
		// redraw comes from notifyDataSetChanged.
		this.myTripList = myTripList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return myTripList.size();
	}

	@Override
	public Object getItem(int position) {
		return myTripList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its ViewHolder in its tag, so these lookups happen once per
		// inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_trip, null);
			holder.fromText = (TextView) convertView.findViewById(R.id.item_my_trip_from_text);
			holder.toText = (TextView) convertView.findViewById(R.id.item_my_trip_to_text);
			holder.wayAText = (TextView) convertView.findViewById(R.id.item_my_trip_way_a_text);
			holder.wayBText = (TextView) convertView.findViewById(R.id.item_my_trip_way_b_text);
			holder.wayCText = (TextView) convertView.findViewById(R.id.item_my_trip_way_c_text);
			holder.wayDText = (TextView) convertView.findViewById(R.id.item_my_trip_way_d_text);
			holder.timeFromText = (TextView) convertView.findViewById(R.id.item_my_trip_from_time_text);
			holder.timeToText = (TextView) convertView.findViewById(R.id.item_my_trip_to_time_text);
			holder.timeText = (TextView) convertView.findViewById(R.id.item_my_trip_time_text);
			holder.delImage = (ImageView) convertView.findViewById(R.id.item_my_trip_delete_image);
			holder.wayLayout = (RelativeLayout) convertView.findViewById(R.id.item_my_trip_way_layout);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners below can capture it; each call rebinds them, so a recycled
		// row deletes the trip it now shows.
		final MyTripEntity myTrip = myTripList.get(position);
		holder.fromText.setText(myTrip.getFrom());
		holder.toText.setText(myTrip.getTo());
		holder.wayAText.setText(myTrip.getWayA());
		holder.wayBText.setText(myTrip.getWayB());
		holder.wayCText.setText(myTrip.getWayC());
		holder.wayDText.setText(myTrip.getWayD());
		holder.timeFromText.setText(myTrip.getFrom_time());
		holder.timeToText.setText(myTrip.getTo_time());
		holder.timeText.setText(myTrip.getAdd_time());
		// org.json's getString turns a JSON null into the text "null", so that text is treated
		// like an empty or missing first waypoint and hides the whole waypoint block.
		if(myTrip.getWayA()==null||myTrip.getWayA().equals("")||myTrip.getWayA().equals("null")){
			holder.wayLayout.setVisibility(View.GONE);
		}else{
			holder.wayLayout.setVisibility(View.VISIBLE);
		}
		holder.delImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context).setMessage("删除该条行程?")
				.setNegativeButton("取消", null)
				.setPositiveButton("确认", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delTrip(myTrip.getId());
					}
				}).show();
			}
		});
	
		return convertView;
	}

	public void delTrip(final int id){
		String url = "https://api.service-host.example/trip/del_trip";
		SharedPreferences sharedPreferences = context.getSharedPreferences("accountImf", Context.MODE_PRIVATE);
		// A missing stored id sends user_id 0.
		int user_id = sharedPreferences.getInt("id", 0);
		RequestParams params = new RequestParams();
		params.put("user_id", user_id);
		params.put("id", id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					// On status "1" the server's info text is shown and the list is updated; any
					// other status shows that text and leaves the list unchanged.
					if(json.getString("status").equals("1")){
						Utils.showShortToast(context, json.getString("info"));
						//重新加载布局，按id移除：行号可能已变
						for (MyTripEntity trip : myTripList) {
							if (trip.getId() == id) {
								myTripList.remove(trip);
								// Breaking right after the remove stops the for-each loop before
								// its iterator advances over the changed list, which would throw
								// ConcurrentModificationException; only the first matching entry
								// is removed.
								break;
							}
						}
						dataChange(myTripList);
					}else{
						Utils.showShortToast(context, json.getString("info"));
					}
				} catch (JSONException e1) {
					// Also reached when the reply lacks "status" or "info".
					Utils.showDataErrorToast(context);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A network failure leaves the list untouched.
				Utils.showNetErrorToast(context);
			}
		});
	}
	
	public class ViewHolder {
		private TextView fromText;
		private TextView toText;
		private TextView wayAText;
		private TextView wayBText;
		private TextView wayCText;
		private TextView wayDText;
		private TextView timeFromText;
		private TextView timeToText;
		private TextView timeText;
		private RelativeLayout wayLayout;
		private ImageView delImage;
	}
}
