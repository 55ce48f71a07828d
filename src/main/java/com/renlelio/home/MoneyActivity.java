/*
 * Collects a money request on one screen: title, requirement, finish time, reward, place and
 * photos. It then hands the request to MoneyPersoninforActivity, which submits it. Photos live in
 * the shared Bimp.tempSelectBitmap list, which is cleared on create, grows through the grid's item
 * listener and camera results, and is read again by the next screen. The place comes from a chain
 * of steps: tapping the address row starts a network-only location request, the first fix opens
 * GaodeMapActivity, and that screen's result fills the address text, coordinates and city. When
 * the next screen reports success, this one opens MyMoneyActivity and closes.
 */
package com.renlelio.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.renlelio.R;
import com.renlelio.gaodemap.GaodeMapActivity;
import com.renlelio.my.MyMoneyActivity;
import com.renlelio.pub.Mconfig;
import com.renlelio.pub.Mdialog;
import com.renlelio.pub.PictureUtil;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.FilletDialog;
import com.renlelio.pub.extendsclass.MyActivity;
import com.renlelio.pub.multiPhoto.adapter.GridAdapter;
import com.renlelio.pub.multiPhoto.utils.Bimp;
import com.renlelio.pub.multiPhoto.utils.ImageItem;

import java.util.ArrayList;

/*
 * 发布办款界面
 */
public class MoneyActivity extends MyActivity implements AMapLocationListener {
	// 标题编辑框，完成要求编辑框，时间文本框， 金额编辑框， 需求图片gridview， 地址文本框，地址布局，时间布局
	private EditText titleEdit, needEdit, payEdit;
	private TextView timeText, addrText;
	private RelativeLayout timeLayout, addrLayout;
	private FilletDialog dialog;
	private GridView picGrid;
	private GridAdapter adapter;
	// 定位经纬度
	private Double latitude;
	private Double longitude;
	// 地址
	private String address;
	// 定位管理器
	private LocationManagerProxy mLocationManagerProxy = null;
	/**
	 * Address coordinates and city as returned by the map picker. These, not the fix fields above,
	 * are what the next screen receives, and they stay null until a map result arrives.
	 */
	private String latitude_back, longitude_back, city;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_money);
		setBackButton();
		setMyTitle("办款");
		// Emptying the shared photo list here keeps pictures chosen for an earlier request from
		// carrying over into this one.
		Bimp.tempSelectBitmap.clear();
	}

	@Override
	protected void onResume() {
		// Refreshes the grid on every return, since the camera result or another screen may have
		// added photos to the shared list. adapter is created in initData, so initData must have
		// run before the first resume.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void initModule() {
		titleEdit = (EditText) findViewById(R.id.money_title_edit);
		needEdit = (EditText) findViewById(R.id.money_need_edit);
		payEdit = (EditText) findViewById(R.id.money_pay_edit);
		Utils.setPricePoint(payEdit);
		timeText = (TextView) findViewById(R.id.money_time_text);
		addrText = (TextView) findViewById(R.id.money_addr_text);
		timeLayout = (RelativeLayout) findViewById(R.id.money_time_layout);
		timeLayout.setOnClickListener(this);
		addrLayout = (RelativeLayout) findViewById(R.id.money_addr_layout);
		addrLayout.setOnClickListener(this);
		Button btn = (Button) findViewById(R.id.money_next_btn);
		btn.setOnClickListener(this);
		picGrid = (GridView) findViewById(R.id.money_pic_grid);
		dialog = Mdialog.createFilletDialog(this);
	}

	@Override
	public void initData() {
		picGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		picGrid.setAdapter(adapter);
	}

	@Override
	public void setSpecialListener() {
		AdapterView.OnItemClickListener imgListener = getMyGridItemClickListener(Mconfig.MULTIPHOTO_MONEY);
		picGrid.setOnItemClickListener(imgListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 时间布局
		case R.id.money_time_layout:
			Mdialog.showDatePickDialog(this, timeText);
			break;
		// 地址布局
		case R.id.money_addr_layout:
			// The dialog stays up until the first location callback, which dismisses it whether or
			// not the fix succeeded.
			dialog.show();
			initLocation();
			break;
		// 下一步按钮
		case R.id.money_next_btn:
			// Fields are checked in screen order, and the first empty one ends the case with a
			// toast. Nothing is passed on until every field and at least one photo are present.
			String title = titleEdit.getText().toString().trim();
			if (title.equals("")) {
				Utils.showShortToast(this, "请输入名称");
				break;
			}
			String need = needEdit.getText().toString().trim();
			if (need.equals("")) {
				Utils.showShortToast(this, "请输入需求");
				break;
			}
			String time = timeText.getText().toString().trim();
			if (time.equals("")) {
				Utils.showShortToast(this, "请选择完成时间");
				break;
			}
			String addr = addrText.getText().toString().trim();
			if (addr.equals("")) {
				Utils.showShortToast(this, "请填写办款地点");
				break;
			}
			String pay = payEdit.getText().toString().trim();
			// A lone decimal point is rejected as well as an empty string, since it holds no
			// amount.
			if (pay.equals("") || pay.equals(".")) {
				Utils.showShortToast(this, "请输入酬劳");
				break;
			}
			ArrayList<ImageItem> imageList = Bimp.tempSelectBitmap;
			if (imageList.size() == 0) {
				Utils.showShortToast(this, "请上传图片");
				break;
			}
			Intent intent = new Intent(this, MoneyPersoninforActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putString("need", need);
			// The shown date is converted by Utils.getTime and the reward normalised by
			// Utils.moneyFormat before being passed on. The next screen sends these values
			// unchanged.
			bundle.putString("time", Utils.getTime(time));
			bundle.putString("addr", addr);
			bundle.putString("city", city);
			bundle.putString("pay", Utils.moneyFormat(pay));
			bundle.putString("latitude", latitude_back);
			bundle.putString("longitude", longitude_back);
			intent.putExtras(bundle);
			// Started for result so that onActivityResult can react once the request and its
			// photos have been submitted.
			startActivityForResult(intent, Mconfig.MONEY_MONEYPERSONINFOR);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// 拍照
			if (requestCode == TAKE_PICTURE) {
				// A camera shot is added only while the list is below maxImgSize; otherwise it is
				// dropped.
				if (Bimp.tempSelectBitmap.size() < maxImgSize) {
					String filePath = Environment.getExternalStorageDirectory()
							+ "/renlelio/" + fileName + ".jpg";
					// The file's orientation is read and applied before scaling, so the stored
					// bitmap is upright.
					int degree = PictureUtil.readPictureDegree(filePath);
					Bitmap camorabitmap = BitmapFactory.decodeFile(filePath);
					Bitmap newbitmap = PictureUtil.rotaingImageView(degree,
							camorabitmap);
					if (newbitmap != null) {
						// The photo is shrunk by an integer factor from reckonThumbnail against a
						// 480 by 800 target. For example, a factor of 2 turns a 960 by 1600 image
						// into 480 by 800.
						int scale = PictureUtil.reckonThumbnail(
								newbitmap.getWidth(), newbitmap.getHeight(),
								480, 800);
						Bitmap bitmap = PictureUtil.PicZoom(newbitmap,
								newbitmap.getWidth() / scale,
								newbitmap.getHeight() / scale);
						ImageItem takePhoto = new ImageItem();
						takePhoto.setBitmap(bitmap);
						takePhoto.setImagePath(Utils.bitmapCompress(bitmap,
								filePath));
						Bimp.tempSelectBitmap.add(takePhoto);
					}
				}

			}
			// 选择地址界面
			if (requestCode == Mconfig.MONEY_MAP) {
				// Address text, coordinates and city from the map picker replace any earlier
				// choice.
				addrText.setText(data.getStringExtra("addr"));
				latitude_back = data.getStringExtra("latitude");
				longitude_back = data.getStringExtra("longitude");
				city = data.getStringExtra("city");
			}
			// 返回
			if (requestCode == Mconfig.MONEY_MONEYPERSONINFOR) {
				// Success from the personal-info screen means the request is published, so the
				// user is taken to MyMoneyActivity and this form closes.
				Utils.showShortToast(getApplicationContext(), "发布成功");
				Intent intent = new Intent(getApplicationContext(),
						MyMoneyActivity.class);
				startActivity(intent);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 开启定位
	private void initLocation() {
		// 初始化定位，只采用网络定位
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Registers this activity as listener; fixes arrive in the AMapLocation overload of
		// onLocationChanged.
		mLocationManagerProxy.requestLocationData("lbs", -1, 15, this);
		mLocationManagerProxy.setGpsEnable(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location is stopped on pause and again on destroy. Because stopLocation nulls the proxy,
		// the second call does nothing.
		stopLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
	}

	// 停掉定位
	private void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
	}

	/**
	 * The plain Location callbacks are left empty; only the AMapLocation overload acts on results.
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
		dialog.dismiss();
		// A fix counts only when it is non-null and its error code is 0. Anything else shows a
		// retry toast.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			// 获取位置信息
			latitude = amapLocation.getLatitude();
			longitude = amapLocation.getLongitude();
			// This local city shadows the field, so the field keeps only the value returned by the
			// map picker.
			String city = amapLocation.getCity();
			address = amapLocation.getAddress();
			Intent intent = new Intent(getApplicationContext(),
					GaodeMapActivity.class);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			intent.putExtra("city", city);
			intent.putExtra("title", address);
			// The map screen opens at the fix with its address as title, and its result comes back
			// under MONEY_MAP.
			startActivityForResult(intent, Mconfig.MONEY_MAP);
		} else {
			Utils.showShortToast(getApplicationContext(), "定位失败，请稍后重试");
		}
	}
}
