/*
 * Builds the home tab: a header with the current city and a message icon, an auto-scrolling banner
 * loaded from the server, and four entry tiles. The city text starts from a one-shot network
 * location fix but prefers the "city" stored in "accountImf". It is replaced by whatever
 * CityActivity returns. Unread-message state arrives as local broadcasts, with InfoNumService
 * started on every resume; the receiver is registered in onCreateView and unregistered in
 * onDestroyView. Location updates stop on pause and on destroy.
 */
package com.renlelio.home;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.MessageActivity;
import com.renlelio.R;
import com.renlelio.loginAndRegister.LoginActivity;
import com.renlelio.order.OrderRecommendActivity;
import com.renlelio.pub.Mconfig;
import com.renlelio.pub.Utils;
import com.renlelio.pub.view.viewflow.CircleFlowIndicator;
import com.renlelio.pub.view.viewflow.ViewFlow;
import com.renlelio.service.InfoNumService;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener,AMapLocationListener{
	
	private View view;
	private ViewFlow mViewFlow;
	private CircleFlowIndicator mFlowIndicator;
	/**
	 * Banner image URLs; they share indexes with linkUrlArray, so entry i of each belongs to the
	 * same banner.
	 */
	private ArrayList<String> imageUrlList = new ArrayList<String>();
	private TextView cityText;
	private InfoNumBroadcastReceiver receiver;
	private ImageView messageImage;
    ArrayList<String> linkUrlArray = new ArrayList<String>();
    private LocalBroadcastManager localBroadcastManager;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, container, false);
	
		setHeader();
		initView();
		// Asynchronous; the banner is filled in only when the response arrives.
		getBannerData();
		//设置消息数量的广播接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.renlelio.INFONUM_BROADCAST");
		receiver = new InfoNumBroadcastReceiver();
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		// Paired with the unregister in onDestroyView, so each created view registers exactly one
		// receiver.
		localBroadcastManager.registerReceiver(receiver, intentFilter);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//开启获取消息数量的服务
		final Intent startIntent = new Intent(getActivity(), InfoNumService.class);
		// Called on every resume; starting an already running service delivers another start
		// request to it rather than creating a second instance.
		getActivity().startService(startIntent);
	}

	public void setHeader(){
		final View cityLayout = view.findViewById(R.id.header_city_layout);
		cityLayout.setVisibility(View.VISIBLE);
		cityLayout.setOnClickListener(this);
		cityText = (TextView) view.findViewById(R.id.header_city_text);
		final View messageLayout = view.findViewById(R.id.header_message_layout);
		messageLayout.setVisibility(View.VISIBLE);
		messageLayout.setOnClickListener(this);
		messageImage = (ImageView) view.findViewById(R.id.header_message_imgBtn);
		final TextView titleText = (TextView) view.findViewById(R.id.header_title_text);
		titleText.setText("人人回款");
		
		// Started only after cityText is assigned, because onLocationChanged writes into it.
		initLocation();
	}
	private void initView() {
		// 获取引用
		mViewFlow = (ViewFlow) view.findViewById(R.id.home_viewflow);
		mFlowIndicator = (CircleFlowIndicator) view
				.findViewById(R.id.home_viewflowindic);
		final RelativeLayout tripLayout = (RelativeLayout) view.findViewById(R.id.home_trip_layout);
		tripLayout.setOnClickListener(this);
		
		final RelativeLayout RecLayout = (RelativeLayout) view.findViewById(R.id.home_recommend_layout);
		RecLayout.setOnClickListener(this);
		
		final TextView moneyTextBtn = (TextView) view.findViewById(R.id.home_money_textbtn);
		moneyTextBtn.setOnClickListener(this);
		final TextView serviceTextBtn = (TextView) view.findViewById(R.id.home_service_textbtn);
		serviceTextBtn.setOnClickListener(this);

	}
	
	/**
	 * On status 1 both lists are cleared and rebuilt together, with each link built from the
	 * banner's "id". Any other status keeps the previous banner. Toasts use mViewFlow's context.
	 */
	public void getBannerData(){
		final AsyncHttpClient client = new AsyncHttpClient();
		final String url = "https://api.cityapp.example/home/banner_list/1";
		client.get(url, new TextHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try{
					final JSONObject jsonObject = new JSONObject(responseString);
					final int staus = jsonObject.getInt("status");
					if(staus == 1){
						imageUrlList.clear();
						linkUrlArray.clear();
						final JSONArray array = jsonObject.getJSONArray("data");
						final int length = array.length();
						for(int i = 0; i < length; i ++){
							final JSONObject object = array.getJSONObject(i);
							final String imageUrl = object.getString("url");
							final String id = object.getString("id");
							final String linkUrl = "https://api.cityapp.example/home/banner_content/"+id;
							imageUrlList.add(imageUrl);
							linkUrlArray.add(linkUrl);
						}
						initBanner(imageUrlList);
					}
				}catch(JSONException e){
					Utils.showDataErrorToast(mViewFlow.getContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Utils.showNetErrorToast(mViewFlow.getContext());
			}
		});
	}
	
	private void initBanner(ArrayList<String> imageUrlList){
        // The adapter receives both lists, so a banner's image and link share one index.
        ViewflowAdapter adapter = new ViewflowAdapter (mViewFlow.getContext(), imageUrlList,linkUrlArray);   
        mViewFlow.setAdapter(adapter.setInfiniteLoop(true));
        mViewFlow.setmSideBuffer(imageUrlList.size());
        mViewFlow.setFlowIndicator(mFlowIndicator);
        mViewFlow.setTimeSpan(4500L);
        // The start is a multiple of the banner count, far from zero in both directions. For
        // example, 4 banners give position 4000.
        mViewFlow.setSelection(imageUrlList.size() * 1000); // 设置初始位置
        mViewFlow.startAutoFlowTimer(); // 启动自动播放
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.home_money_textbtn:
			Utils.stopTooMuchClick();
			// The money, service and trip tiles send a logged-out user to LoginActivity instead;
			// the recommend and message entries do not check login.
			if(Utils.isLogin(getActivity())){
				final Intent toMoney = new Intent(getActivity(), MoneyActivity.class);
				startActivity(toMoney);
			}else{
				final Intent toLogin = new Intent(getActivity(), LoginActivity.class);
				startActivity(toLogin);
			}
			break;
		case R.id.home_service_textbtn:
			Utils.stopTooMuchClick();
			if(Utils.isLogin(getActivity())){
				final Intent toService = new Intent(getActivity(), ServiceActivity.class);
				startActivity(toService);
			}else{
				final Intent toLogin = new Intent(getActivity(), LoginActivity.class);
				startActivity(toLogin);
			}
			
			break;
		case R.id.home_recommend_layout:
			Utils.stopTooMuchClick();
			final Intent toRec = new Intent(getActivity(), OrderRecommendActivity.class);
			startActivity(toRec);
			break;
		case R.id.home_trip_layout:
			Utils.stopTooMuchClick();
			if(Utils.isLogin(getActivity())){
				final Intent toTrip = new Intent(getActivity(), TripActivity.class);
				startActivity(toTrip);
			}else{
				final Intent toLogin = new Intent(getActivity(), LoginActivity.class);
				startActivity(toLogin);
			}
			
			break;
		case R.id.header_city_layout:
			Utils.stopTooMuchClick();
			final Intent toCity = new Intent(getActivity(), CityActivity.class);
			// CITY_HOME makes CityActivity also store the pick as "city", which onLocationChanged
			// then prefers over the located city.
			toCity.putExtra("from", Mconfig.CITY_HOME);
			startActivityForResult(toCity, Mconfig.HOMEFRAGMENT_CITY);
			break;
		case R.id.header_message_layout:
			Utils.stopTooMuchClick();
			final Intent toMessage = new Intent(getActivity(), MessageActivity.class);
			startActivity(toMessage);
			break;
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Mconfig.HOMEFRAGMENT_CITY:
			if (resultCode == Activity.RESULT_OK) {
				String location = data.getStringExtra("city");
				// Only updates the display; CityActivity has already stored the choice.
				cityText.setText(location);
			}
			break;
		}
	}
		
	private void initLocation() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
		mLocationManagerProxy.requestLocationData(
				"lbs", -1, 15, this);
		mLocationManagerProxy.setGpsEnable(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		stopLocation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLocation();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering here rather than in onDestroy matches the registration in onCreateView, so
		// a recreated view gets a fresh receiver.
		localBroadcastManager.unregisterReceiver(receiver);
	}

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
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			SharedPreferences sp = getActivity().getSharedPreferences("accountImf", Context.MODE_PRIVATE);
			// A stored "city" wins; the located city is used only as the default when nothing is
			// stored. After any pick from the home tab, new fixes no longer change the shown city.
			String city = sp.getString("city", amapLocation.getCity());
				// Every "市" character is stripped, the same way CityActivity does it.
				city = city.replace("市", "");
				cityText.setText(city);
		} 
	}
	private void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
	}
	private LocationManagerProxy mLocationManagerProxy = null;
	
	public class InfoNumBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A zero or missing "info_num" shows the plain icon; any other value shows the second
			// icon.
			if(intent.getIntExtra("info_num", 0) == 0){
				messageImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_header_message));
			}else{
				messageImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_header_message2));
			}
		}
	}
}
