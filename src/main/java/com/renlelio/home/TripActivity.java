/*
 * Collects a trip (departure city, destination, up to four stopover cities, start date and return
 * date) and posts it to the trip service. Each city is picked in CityActivity, which is launched
 * for a result with one of three request codes. onActivityResult sends the returned "city" extra
 * to the matching view. Stopovers live both in the fields city1 to city4 and in the four slot text
 * views that mirror them, and updateLatelyCity and deleteCity keep the two in step. The release
 * button checks the four required values in order; addTrip then sends them with the user id stored
 * at login and, on success, opens MyTripActivity.
 */
package com.renlelio.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.R;
import com.renlelio.my.MyTripActivity;
import com.renlelio.pub.Mconfig;
import com.renlelio.pub.Mdialog;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.FilletDialog;
import com.renlelio.pub.extendsclass.MyActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发行程Activity
 */
public class TripActivity extends MyActivity {

	private RelativeLayout fromLayout,toLayout;
	private TextView fromText,toText,wayText,wayAText,wayBText,wayCText,wayDText,timeFromText,timeToText;
	/**
	 * Slot views in the order A, B, C, D, matching city1 to city4; setVisible and getWayCity walk
	 * them in this order.
	 */
	private List<TextView> tvList = new ArrayList<TextView>();
	private ImageView addImage;
	/**
	 * Stopover cities by slot, where an empty string marks a free slot; updateLatelyCity rewrites
	 * all four views from these fields.
	 */
	private String city1 = "",city2 = "", city3 = "", city4 = "";
	/**
	 * 出发地点的请求码
	 */
	public static final int FROM_CITY = 0xff01;
	/**
	 * 目的地的请求码
	 */
	public static final int TO_CITY = 0xff02;
	/**
	 * 添加途径城市的请求码
	 */
	public static final int ADD_CITY = 0xff03;
	
	/**
	 * Created by the first addTrip call and reused by later ones.
	 */
	private FilletDialog dialog;
	
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_trip);
		setBackButton();
		setMyTitle("发行程");
	}

	@Override
	public void initModule() {
		// 出发地城市
		fromText = (TextView) findViewById(R.id.trip_from_text);
		// 目的地城市
		toText = (TextView) findViewById(R.id.trip_to_text);
		// 途经城市标题
		wayText = (TextView) findViewById(R.id.trip_way_text);
		// 4个可选途经城市
		wayAText = (TextView) findViewById(R.id.trip_way_a_text);
		wayBText = (TextView) findViewById(R.id.trip_way_b_text);
		wayCText = (TextView) findViewById(R.id.trip_way_c_text);
		wayDText = (TextView) findViewById(R.id.trip_way_d_text);
		// The order these are added in decides the order of cities in the way_id parameter.
		tvList.add(wayAText);
		tvList.add(wayBText);
		tvList.add(wayCText);
		tvList.add(wayDText);
		// 出发时间及期望返回时间
		timeFromText = (TextView) findViewById(R.id.trip_time_from_text);
		timeToText = (TextView) findViewById(R.id.trip_time_to_text);
		// 添加途经城市按钮
		addImage = (ImageView) findViewById(R.id.trip_way_add_image);
		addImage.setOnClickListener(this);
		
		// 出行地点
		fromLayout = (RelativeLayout) findViewById(R.id.trip_from_layout);
		fromLayout.setOnClickListener(this);
		// 目的地
		toLayout = (RelativeLayout) findViewById(R.id.trip_to_layout);
		toLayout.setOnClickListener(this);
		// 出发时间
		RelativeLayout timeFromLayout = (RelativeLayout)findViewById(R.id.trip_time_from_layout);
		timeFromLayout.setOnClickListener(this);
		// 期望返回时间
		RelativeLayout timeToLayout = (RelativeLayout)findViewById(R.id.trip_time_to_layout);
		timeToLayout.setOnClickListener(this);
		
		Button releaseBtn = (Button) findViewById(R.id.trip_release_btn);
		releaseBtn.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void setSpecialListener() {

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trip_from_layout:
			// 出发地
			Intent city_from = new Intent(this, CityActivity.class);
			city_from.putExtra("from", Mconfig.CITY_TRIP);
			startActivityForResult(city_from, FROM_CITY);
			break;
		case R.id.trip_to_layout:
			// 目的地
			Intent city_to = new Intent(this, CityActivity.class);
			city_to.putExtra("from", Mconfig.CITY_TRIP);
			startActivityForResult(city_to, TO_CITY);
			break;
		case R.id.trip_way_add_image:
			// 途经地
			if(wayDText.getText().toString().trim().equals("")){
				Intent city_add = new Intent(this,CityActivity.class);
				city_add.putExtra("from", Mconfig.CITY_TRIP);
				startActivityForResult(city_add, ADD_CITY);
			}else {
				Utils.showShortToast(getApplicationContext(), "途径城市最多选择四个");
			}
			
			break;
		case R.id.trip_time_from_layout:
			// 出发时间
			Mdialog.showDatePickDialog(this, timeFromText);
			break;
		case R.id.trip_time_to_layout:
			// 期望返回时间
			Mdialog.showDatePickDialog(this, timeToText);
			break;
		case R.id.trip_release_btn:
			// The checks run from, to, start time, return time; the first blank value shows its
			// toast and breaks out, so no request is sent.
			String from = fromText.getText().toString().trim();
			if(from.equals("")){
				Utils.showShortToast(this, "请"+getResources().getString(R.string.trip_from));
				break;
			}
			String to = toText.getText().toString().trim();
			if(to.equals("")){
				Utils.showShortToast(this, "请"+getResources().getString(R.string.trip_to));
				break;
			}
			String from_time = timeFromText.getText().toString().trim();
			if(from_time.equals("")){
				Utils.showShortToast(this, "请选择出发时间");
				break;
			}
			String to_time = timeToText.getText().toString().trim();
			if(to_time.equals("")){
				Utils.showShortToast(this, "请选择返程时间");
				break;
			}
			// 添加行程信息
			addTrip(from, to, tvList, Utils.getTime(from_time), Utils.getTime(to_time));
			break;
			
		default:
			break;
		}
		// Runs for every click, including those that broke out early on a failed check.
		super.onClick(v);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker returns another result code and leaves all views unchanged.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case FROM_CITY:
				// 更新出发地
				fromText.setText(data.getStringExtra("city"));
				break;
			case TO_CITY:
				// 更新目的地
				toText.setText(data.getStringExtra("city"));
				break;
			case ADD_CITY:
				// 更新途径城市
				wayText.setVisibility(View.GONE);
				// 将新添加的途径城市放在预留的位置上
				updateLatelyCity(data.getStringExtra("city"));
				setVisible(tvList);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 添加行程
	 * @param from 出发城市
	 * @param to 目的地
	 * @param tvList 途经城市集合
	 * @param from_time 出发时间
	 * @param to_time 返程时间
	 */
	public void addTrip(String from,String to,List<TextView> tvList,String from_time,String to_time){
		// The first call gets the dialog from Mdialog.createFilletDialog; later calls re-show that
		// same instance.
		if(dialog == null){
			dialog = Mdialog.createFilletDialog(this);
		}else{
			dialog.show();
		}
		String url = "https://api.service.example/trip/add_trip";
		SharedPreferences sp = getSharedPreferences("accountImf", MODE_PRIVATE);
		// The id written by Login2Activity after a successful login, or 0 when none has been
		// saved.
		int id = sp.getInt("id", 0);
		RequestParams params = new RequestParams();
		// way_id is sent only when slot A holds a city, which also keeps getWayCity from running
		// when no slot is filled.
		if(!wayAText.getText().toString().trim().equals("")){
			params.put("way_id", getWayCity(tvList));
		}
		params.put("user_id", id);
		params.put("from_id", from);
		params.put("to_id", to);
		params.put("from_time", from_time);
		params.put("to_time", to_time);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dialog.dismiss();
				try {
					JSONObject json = new JSONObject(responseString);
					// status is read as a string, so a numeric 1 also matches, because org.json's
					// getString converts numbers.
					if(json.getString("status").equals("1")){
						Utils.showShortToast(getApplicationContext(), json.getString("info"));
						Intent intent = new Intent(getApplicationContext(), MyTripActivity.class);
						startActivity(intent);
						// The form is closed after MyTripActivity starts, so going back does not
						// return to the filled form.
						finish();
					}else {
						Utils.showShortToast(getApplicationContext(), json.getString("info"));
					}
				} catch (JSONException e) {
					// Also reached when status or info is missing from the reply.
					Utils.showDataErrorToast(getApplicationContext());
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dialog.dismiss();
				Utils.showNetErrorToast(getApplicationContext());
				
			}
		});
	}
	
	/**
	 * 当新加入一个城市的时候更新提示控件
	 * @param latestCity	新加入的城市
	 */
	public void updateLatelyCity(String latestCity){
		// A repeated city is ignored. An empty pick equals any free slot and is dropped too, and a
		// null city throws here.
		if(latestCity.equals(city1) || latestCity.equals(city2) || latestCity.equals(city3) || latestCity.equals(city4)){
			return;
		}
		// Fills the first free slot, and overwrites city4 when all four are taken. Example: city1
		// "Wuhan" with city2 empty, so "Nanjing" lands in city2 and then shows in wayBText.
		if(city1.equals("")){
			city1 = latestCity;
		}else if(city2.equals("")){
			city2 = latestCity;
		}else if(city3.equals("")){
			city3 = latestCity;
		}else{
			city4 = latestCity;
		}
		// All four views are rewritten so they match the fields after every accepted pick.
		wayAText.setText(city1);
		wayBText.setText(city2);
		wayCText.setText(city3);
		wayDText.setText(city4);
	}
	
	/**
	 * 删除一个新加入的城市
	 */
	public void deleteCity(TextView tv){
		// INVISIBLE rather than GONE keeps the slot's space in the layout; clearing the matching
		// field below frees the slot for updateLatelyCity.
		tv.setText("");
		tv.setVisibility(View.INVISIBLE);
		switch(tv.getId()){
		case R.id.trip_way_a_text:
			city1 = "";
			break;
		case R.id.trip_way_b_text:
			city2 = "";
			break;
		case R.id.trip_way_c_text:
			city3 = "";
			break;
		case R.id.trip_way_d_text:
			city4 = "";
			break;
		}
	}
	
	/**
	 * 刷新控件的显示状态
	 */
	public void setVisible(List<TextView> list){
		for(int i = 0; i < list.size(); i++){
			TextView tv = list.get(i);
			// Only shows filled views; blank ones keep whatever visibility they had, and hiding is
			// done by deleteCity.
			if(!tv.getText().toString().trim().equals("")){
				tv.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 用逗号分隔TextView中的字符串
	 */
	public String getWayCity(List<TextView> list){
		// "s" is a placeholder head. Each filled view appends a comma and its city, and
		// substring(2) strips the leading "s,". Example: A "Wuhan" and C "Xi'an" give
		// "s,Wuhan,Xi'an" and then "Wuhan,Xi'an". With no filled view the string is just "s" and
		// substring(2) throws, so callers need at least one city.
		String wayCity = "s";
		for(int i = 0; i < list.size(); i++){
			TextView tv = list.get(i);
			if(!tv.getText().toString().trim().equals("")){
				wayCity += "," + tv.getText().toString().trim();
			}
		}
		return wayCity.substring(2, wayCity.length());
		
	}

}
