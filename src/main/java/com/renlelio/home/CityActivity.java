/*
 * Lets the user pick a city from four sources: a one-shot network location fix, three recently
 * chosen cities kept in the "accountImf" preferences, a hot-city list fetched from the server, and
 * a search screen opened for a result. Every path ends the same way. The chosen name goes through
 * updateLatelyCity to rotate the recent list, and is also saved as "city" when the caller passed
 * Mconfig.CITY_HOME in "from". The editor is then committed once, and the name is returned as the
 * "city" extra with RESULT_OK. The location proxy is released on pause and on destroy.
 */
package com.renlelio.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.R;
import com.renlelio.pub.Mconfig;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.MyActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityActivity extends MyActivity implements AMapLocationListener{

	/**
	 * Snapshots of the three recent cities, read once in initModule; updateLatelyCity compares
	 * against and shifts these values, not the live preferences.
	 */
	private String city1;
	private String city2;
	private String city3;
	private TextView latelycity1;
	private TextView latelycity2;
	private TextView latelycity3;
	private ListView hotCityListview;
	/**
	 * Hot city names in server order, so a list view position indexes straight into this list.
	 */
	private List<String> hotCityList;
	private TextView locationText;
	/**
	 * Shared editor: each selection path stages its writes here and commits them together once.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * The caller's "from" extra, 0 when absent; only Mconfig.CITY_HOME makes a selection also
	 * overwrite the stored "city".
	 */
	private int from;
	
	@Override
	public void onCreate() {
		this.setContentView(R.layout.activity_city);
	}

	@Override
	public void initModule() {
		
		setMyTitle("定位");
		
		setBackButton();
		
		from = getIntent().getIntExtra("from", 0);
		
		// Missing keys come back as "", which leaves that recent-city text empty so its click is
		// ignored in onClick.
		SharedPreferences sp = getSharedPreferences("accountImf", MODE_PRIVATE);
		city1 = sp.getString("city1", "");
		city2 = sp.getString("city2", "");
		city3 = sp.getString("city3", "");
		editor = sp.edit();
		
		latelycity1 = (TextView) findViewById(R.id.city_latelycity1_text);
		latelycity2 = (TextView) findViewById(R.id.city_latelycity2_text);
		latelycity3 = (TextView) findViewById(R.id.city_latelycity3_text);
		latelycity1.setOnClickListener(this);
		latelycity2.setOnClickListener(this);
		latelycity3.setOnClickListener(this);
		
		latelycity1.setText(city1);
		latelycity2.setText(city2);
		latelycity3.setText(city3);
		
		hotCityList = new ArrayList<String>();
		locationText = (TextView) findViewById(R.id.city_location_text);
		locationText.setOnClickListener(this);
		
		hotCityListview = (ListView) findViewById(R.id.city_hot_listview);
		
		View searchLayout = findViewById(R.id.city_search_layout);
		searchLayout.setOnClickListener(this);
		
		// Both start asynchronous work that later writes into locationText and hotCityListview, so
		// they must run after those views are assigned above.
		initLocation();
		getHotCity();
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.city_search_layout:
			final Intent intent = new Intent(this,CitySearchActivity.class);
			startActivityForResult(intent, Mconfig.CITYSEARCH_CITY);
			this.overridePendingTransition(0, 0);
			break;
		case R.id.city_location_text:
			// locationText stays empty until onLocationChanged receives a fix, so tapping it
			// earlier does nothing.
			if(locationText.getText() != null && !locationText.getText().toString().trim().equals("")){
				if(from == Mconfig.CITY_HOME){
					editor.putString("city", (String) locationText.getText());
				}
				// The recent list is rotated before the commit so that "city" and the recent
				// cities are written in the same commit.
				updateLatelyCity((String) locationText.getText());
				editor.commit();
				final Intent i = new Intent();
				i.putExtra("city", locationText.getText());
				this.setResult(RESULT_OK, i);
				this.finish();
			}
			break;
		case R.id.city_latelycity1_text:
			if(latelycity1.getText() != null && !latelycity1.getText().toString().trim().equals("")){
				if(from == Mconfig.CITY_HOME){
					editor.putString("city", (String) latelycity1.getText());
				}
				updateLatelyCity((String) latelycity1.getText());
				editor.commit();
				final Intent b = new Intent();
				b.putExtra("city", latelycity1.getText());
				this.setResult(RESULT_OK, b);
				this.finish();
			}
			break;
		case R.id.city_latelycity2_text:
			if(latelycity2.getText() != null && !latelycity2.getText().toString().trim().equals("")){
				if(from == Mconfig.CITY_HOME){
					editor.putString("city", (String) latelycity2.getText());
				}
				updateLatelyCity((String) latelycity2.getText());
				editor.commit();
				final Intent c = new Intent();
				c.putExtra("city", latelycity2.getText());
				this.setResult(RESULT_OK, c);
				this.finish();
			}
			break;
		case R.id.city_latelycity3_text:
			if(latelycity3.getText() != null && !latelycity3.getText().toString().trim().equals("")){
				if(from == Mconfig.CITY_HOME){
					editor.putString("city", (String) latelycity3.getText());
				}
				updateLatelyCity((String) latelycity3.getText());
				editor.commit();
				final Intent d = new Intent();
				d.putExtra("city", latelycity3.getText());
				this.setResult(RESULT_OK, d);
				this.finish();
			}
			break;
		}
		// Runs for every clicked view, including after finish() in the branches above.
		super.onClick(v);
	}

	@Override
	public void setSpecialListener() {
		// Relies on hotCityListview having been assigned in initModule.
		hotCityListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Trimmed once here, so the stored, recent and returned values all match.
				final String hotCity = hotCityList.get(position).trim();
				if(from == Mconfig.CITY_HOME){
					editor.putString("city", hotCity);
				}
				updateLatelyCity(hotCity);
				editor.commit();
				final Intent intent = new Intent();
				intent.putExtra("city", hotCity);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	/**
	 * On status 1 each "name" in "data" is appended to hotCityList and shown. Any other status
	 * leaves the list empty, and malformed JSON shows a data-error toast. It is called only from
	 * initModule, so the list is appended to without clearing.
	 */
	private void getHotCity(){
		final AsyncHttpClient client = new AsyncHttpClient();
		final String url = "https://api.cityapp.example/home/hot_city";
		client.get(url, new TextHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Utils.showNetErrorToast(getApplicationContext());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try{
					final JSONObject jsonObject = new JSONObject(responseString);
					final int status = jsonObject.getInt("status");
					
					if(status == 1){
						final JSONArray array = jsonObject.getJSONArray("data");
						for(int i = 0; i < array.length(); i ++){
							final JSONObject object  = array.getJSONObject(i);
							final String hotCity = object.getString("name");
							hotCityList.add(hotCity);
						}
						final CityAdapter adapter = new CityAdapter(
								CityActivity.this, R.layout.item_hotcity,
								hotCityList);
						hotCityListview.setAdapter(adapter);
						// Fixes the list's height to the full height of its rows, so every hot
						// city is laid out at once instead of the list scrolling on its own.
						setListViewHeightBasedOnChildren(hotCityListview);
					}
				}catch(JSONException e){
					Utils.showDataErrorToast(getApplicationContext());
				}
			}
		});
	}
	
	/**
	 * Sums each row's measured height and adds one divider between each pair of rows, then sets
	 * that as the list's layout height. For example, 3 rows of 40 px with a 1 px divider give 120
	 * + 1 × 2 = 122. It does nothing when no adapter is set.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
         
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { //listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // A spec of 0 is an unspecified MeasureSpec, so each row reports its natural height.
            listItem.measure(0, 0); //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度 ，getMeasuredHeight() 可以获取子项的实际高度
        }
 
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)); //listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
	
	/**
	 * Moves the chosen city to the front of the recent list. With recents A, B, C: picking B gives
	 * B, A, C; picking D gives D, A, B; picking C gives C, A, B; picking A changes nothing. It
	 * only stages edits, and the caller commits.
	 */
	public void updateLatelyCity(String latestCity){
        if(!latestCity.equals(city1)){
            if(latestCity.equals(city2)){
            	editor.putString("city1", latestCity);
            	editor.putString("city2", city1);
            }
            else { 
            	editor.putString("city1", latestCity);
            	editor.putString("city2", city1);
            	editor.putString("city3", city2);
            }
        }    
    }
	/**
	 * Sends a search result through the same save-and-return path as a direct pick.
	 */
	@Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case Mconfig.CITYSEARCH_CITY:
	        if (resultCode == RESULT_OK) {
	        	// CitySearchActivity always sets this extra when it returns RESULT_OK.
	        	String location = data.getStringExtra("city");
	        	updateLatelyCity(location);
	        	if(from == Mconfig.CITY_HOME){
					editor.putString("city", location);
				}
	        	editor.commit();
	        	final Intent i = new Intent();
	        	i.putExtra("city", location);
				this.setResult(RESULT_OK, i);
	        	this.finish();
	        }
		break;
		}
    }
	/**
	 * Requests network-based location with GPS turned off; fixes are delivered to
	 * onLocationChanged(AMapLocation).
	 */
	private void initLocation() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.requestLocationData(
				"lbs", -1, 15, this);
		mLocationManagerProxy.setGpsEnable(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates are released as soon as the screen leaves the foreground.
		stopLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
	}

	/**
	 * The platform Location callback is unused; fixes arrive through the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Error code 0 marks a usable fix; any other code leaves locationText unchanged.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			String city = amapLocation.getCity();
				// Every "市" character is stripped before the name is shown and later returned.
				city = city.replace("市", "");
				locationText.setText(city);
		} 
	}
	/**
	 * Reached from both onPause and onDestroy; the second call finds the proxy already null and
	 * only reassigns null.
	 */
	private void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
	}
	/**
	 * Null until initLocation runs, and set back to null by stopLocation.
	 */
	private LocationManagerProxy mLocationManagerProxy = null;
	
}
