/*
 * Screen for publishing a service request, where the user gives a description, completion time,
 * type, contact, address, reward, photos and agreement consent. On start, the stored account id is
 * used to fetch the contact name and phone from the server and prefill them. The address comes
 * from an AMap network location fix, which opens GaodeMapActivity; its result sets the address
 * text, coordinates and city in onActivityResult. Submitting posts the fields first, then uploads
 * the photos in the static Bimp.tempSelectBitmap one at a time through chained callbacks indexed
 * by imgPosition. After the last photo it clears that shared list and opens MyServiceActivity.
 */
package com.renlelio.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.R;
import com.renlelio.gaodemap.GaodeMapActivity;
import com.renlelio.my.MyServiceActivity;
import com.renlelio.pub.Mconfig;
import com.renlelio.pub.Mdialog;
import com.renlelio.pub.PictureUtil;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.BaseWebActivity;
import com.renlelio.pub.extendsclass.FilletDialog;
import com.renlelio.pub.extendsclass.MyActivity;
import com.renlelio.pub.multiPhoto.adapter.GridAdapter;
import com.renlelio.pub.multiPhoto.utils.Bimp;
import com.renlelio.pub.multiPhoto.utils.ImageItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceActivity extends MyActivity implements AMapLocationListener{


	private GridView picGrid;// 图片集合
	private GridAdapter adapter;// 图片适配器
	private EditText problemEdit,linkmanEdit,telEdit,payEdit;
	private TextView timeText,typeText,addrText,agreementText;// 服务时间，服务类型，服务地址，服务协议
	private RelativeLayout timeLayout,typeLayout,addrLayout;
	private CheckBox agreementBox;//协议
	/**
	 * id is the account id read from preferences, 0 if none is stored; imgPosition is the index of
	 * the next photo to upload, starts at 0 and only ever increases; typeInt is the 1-based chosen
	 * type, 0 until a type is picked.
	 */
	private int id,imgPosition,typeInt;

	private LocationManagerProxy mLocationManagerProxy = null;
	private FilletDialog dialog;//加载提示dialog
	/**
	 * The order of these labels fixes the type code sent to the server: the first sends 1, the
	 * third sends 3.
	 */
	private String[] type = { "普通类接单", "技术类接单", "专业服务公司"};
	/**
	 * The _back coordinates and city are null until the map screen returns, and addService sends
	 * them as they are.
	 */
	private String address,latitude_back,longitude_back,city;
	/**
	 * Raw coordinates from the location fix, used only to centre the map screen.
	 */
	private Double latitude,longitude;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_service);
		setBackButton();
		setMyTitle("服务");
		
		// The photo list is static and shared, so it is cleared here to drop photos left from an
		// earlier visit.
		Bimp.tempSelectBitmap.clear();

	}

	@Override
	protected void onResume() {
		// Runs after onActivityResult, so a photo just added to the shared list is shown when the
		// screen comes back.
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	@Override
	public void initModule() {
		
		picGrid = (GridView) findViewById(R.id.service_pic_grid);
		dialog = Mdialog.createFilletDialog(this);
		
		problemEdit = (EditText) findViewById(R.id.service_problem_edit);
		linkmanEdit = (EditText) findViewById(R.id.service_linkman_edit);
		telEdit = (EditText) findViewById(R.id.service_tel_edit);
		payEdit = (EditText) findViewById(R.id.service_pay_edit);
		Utils.setPricePoint(payEdit);
		
		timeText = (TextView) findViewById(R.id.service_time_text);
		typeText = (TextView) findViewById(R.id.service_type_text);
		addrText = (TextView) findViewById(R.id.service_addr_text);
		agreementText = (TextView) findViewById(R.id.service_agreement_text);
		agreementText.setOnClickListener(this);

		timeLayout = (RelativeLayout) findViewById(R.id.service_time_layout);
		timeLayout.setOnClickListener(this);
		typeLayout = (RelativeLayout) findViewById(R.id.service_type_layout);
		typeLayout.setOnClickListener(this);
		addrLayout = (RelativeLayout) findViewById(R.id.service_addr_layout);
		addrLayout.setOnClickListener(this);
		
		agreementBox = (CheckBox) findViewById(R.id.service_agreement_checkbox);
		
		Button btn = (Button) findViewById(R.id.service_submit_btn);
		btn.setOnClickListener(this);
	}

	@Override
	public void initData() {
		//去掉select的颜色（透明）
		picGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		picGrid.setAdapter(adapter);
		
		SharedPreferences sp = getSharedPreferences("accountImf", MODE_PRIVATE);
		// Falls back to 0 when no account is saved; the same id is sent as the creator of the
		// service.
		id = sp.getInt("id", 0);
		
		getInfoData(id);
		
	}

	@Override
	public void setSpecialListener() {
		AdapterView.OnItemClickListener listener = this.getMyGridItemClickListener(Mconfig.MULTIPHOTO_SERVICE);
		picGrid.setOnItemClickListener(listener);
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.service_time_layout:
			//完成时间
			Mdialog.showDatePickDialog(this, timeText);
			break;
			
		case R.id.service_type_layout:
			//类型
			Utils.stopTooMuchClick();
			new AlertDialog.Builder(this).setItems(type, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					typeText.setText(type[which]);
					
					// which is 0-based, so choosing the second label stores 2.
					typeInt = which + 1;
				}
			}).show();
			
			break;
			
		case R.id.service_addr_layout:
			//服务地址
			dialog.show();
			// The loading dialog stays up until onLocationChanged dismisses it, on a successful
			// fix or a failed one.
			initLocation();
			
			break;
			
		case R.id.service_agreement_text:
			//服务协议
			String contentUrl = "https://api.serviceapp.example/my/service_agreement";
			Bundle bundle = new Bundle();
			bundle.putString("url", contentUrl);
			Intent intent1 = new Intent(this, BaseWebActivity.class);
			intent1.putExtras(bundle);
			startActivity(intent1);
			break;
			
		case R.id.service_submit_btn:
			//申请发布，检查所有的输入框
			String problem = problemEdit.getText().toString().trim();
			if (problem.equals("")) {
				Utils.showShortToast(ServiceActivity.this, "请描述问题");
				break;
			}
			
			String time = timeText.getText().toString().trim();
			if (time.equals("")) {
				Utils.showShortToast(ServiceActivity.this, "请选择时间");
				break;
			}
			
			String type = typeText.getText().toString().trim();
			if (type.equals("")) {
				Utils.showShortToast(ServiceActivity.this, "请选择服务类型");
				break;
			}
			
			String linkman = linkmanEdit.getText().toString().trim();
			if (linkman.equals("")) {
				Utils.showShortToast(ServiceActivity.this, "请输入联系人");
				break;
			}
			
			String tel = telEdit.getText().toString().trim();
			if (tel.equals("")) {
				Utils.showShortToast(ServiceActivity.this, "请输入联系方式");
				break;
			}
			
			String addr = addrText.getText().toString().trim();
			if (addr.equals("")) {
				Utils.showShortToast(ServiceActivity.this, "请输入地址");
				break;
			}
			
			String pay = payEdit.getText().toString().trim();
			// A lone "." is rejected as well, because a price field can hold just the decimal
			// point.
			if (pay.equals("") || pay.equals(".")) {
				Utils.showShortToast(ServiceActivity.this, "请输入酬劳");
				break;
			}
			
			ArrayList<ImageItem> imageList = Bimp.tempSelectBitmap;
			if (imageList.size() == 0) {
				Utils.showShortToast(ServiceActivity.this, "请上传图片");
				break;
			}
			
			if (!agreementBox.isChecked()) {
				Utils.showShortToast(ServiceActivity.this, "同意并接收办款条款");
				break;
			}
			
			//服务发布
			addService(problem, Utils.getTime(time), Utils.moneyFormat(pay), linkman, tel);
			break;
			
		default:
			break;
		}
		
		// Reached on every click, including ones that failed validation, so the base class still
		// sees each click.
		super.onClick(v);
	}
	
	/**
	 * 页回传调用
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// A camera photo is added only while the list is below maxImgSize; the file name comes
			// from the base class field used when the camera was started.
			if (requestCode == TAKE_PICTURE && Bimp.tempSelectBitmap.size() < maxImgSize) {
				String filePath = Environment.getExternalStorageDirectory()
						+ "/renlelio/" + fileName + ".jpg";
				// 纠正拍摄的照片
				int degree = PictureUtil.readPictureDegree(filePath);
				Bitmap camorabitmap = BitmapFactory.decodeFile(filePath);
				Bitmap newbitmap = PictureUtil.rotaingImageView(degree,
						camorabitmap);
				// 压缩
				if (newbitmap != null) {
					// Both sides are divided by the same factor, keeping the aspect ratio; for
					// example, a scale of 2 turns 960x1600 into 480x800.
					int scale = PictureUtil.reckonThumbnail(
							newbitmap.getWidth(), newbitmap.getHeight(),
							480, 800);
					Bitmap bitmap = PictureUtil.PicZoom(newbitmap,
							newbitmap.getWidth() / scale,
							newbitmap.getHeight() / scale);

					ImageItem takePhoto = new ImageItem();
					takePhoto.setBitmap(bitmap);

					// The in-memory bitmap is kept for upload, and the compressed file path is
					// stored alongside it.
					String path = Utils.bitmapCompress(bitmap,
							filePath);
					takePhoto.setImagePath(path);
					Bimp.tempSelectBitmap.add(takePhoto);
				}
			}

			// Each map result overwrites the previous address, coordinates and city.
			if (requestCode == Mconfig.SERVICE_MAP) {
				addrText.setText(data.getStringExtra("addr"));
				latitude_back = data.getStringExtra("latitude");
				longitude_back = data.getStringExtra("longitude");
				city = data.getStringExtra("city");
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 发布服务，成功后上传图片
	 */
	public void addService(String des,String time,String reward,String linkman,String tel) {
		// One dialog covers the whole chain; it is dismissed on any failure, or after the last
		// image in updateImage.
		dialog.show();
		
		String url = "https://api.serviceapp.example/service/add_service";
		RequestParams params = new RequestParams();
		params.put("creat_user_id", id);
		params.put("des", des);//详情描述
		params.put("finish_time", time);
		params.put("city", city);
		// addrText is written only from the map result in this class, so a non-empty address here
		// means the map screen has returned.
		params.put("address", addrText.getText().toString().trim());
		params.put("longitude", longitude_back);
		params.put("latitude", latitude_back);
		params.put("reward", reward);
		params.put("linkman", linkman);
		params.put("linktel", tel);
		params.put("type", typeInt);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dialog.dismiss();
				Utils.showNetErrorToast(getApplicationContext());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.getString("status").equals("1")) {
						// data is the new service's id. It shadows the account id field and is
						// sent with each image as demand_id.
						int id = json.getInt("data");
						//上传图片
						
						updateImage(id);
					} else {
						Utils.showShortToast(getApplicationContext(), json.getString("info"));
						dialog.dismiss();
					}
				} catch (JSONException e) {
					dialog.dismiss();
					Utils.showDataErrorToast(getApplicationContext());
				}
			}
		});
		
	}
	
	/**
	 * Uploads the photo at imgPosition, and on success increments the index and calls itself
	 * again. With 3 photos it posts indices 0, 1 and 2, and the fourth call takes the else branch.
	 * A failure leaves imgPosition unchanged, so a later submit resumes from the photo that
	 * failed.
	 */
	public void updateImage(final int id) {
		final ArrayList<ImageItem> list = Bimp.tempSelectBitmap;
		int imgSize = list.size();
		
		if (imgPosition < imgSize) {
			
			Bitmap bitmap = list.get(imgPosition).getBitmap();
			// Each bitmap is written to a file and sent as the multipart "img" part.
			final File file = Utils.saveBitmapFile(bitmap);
			String url = "https://api.serviceapp.example/order/order_img";
			RequestParams params = new RequestParams();
			params.put("type_id", 1);//服务
			params.put("demand_id", id);
			params.put("from", 0);
			// If the file cannot be opened, the trace is printed and the request is still posted
			// without the image.
			try {
				params.put("img", file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, params, new TextHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					dialog.dismiss();
					Utils.showNetErrorToast(getApplicationContext());
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					imgPosition++;
					updateImage(id);
				}
			});
		} else {
			dialog.dismiss();
			// Clearing the shared list keeps these photos from appearing on the next visit; finish
			// removes this screen from the back stack.
			Bimp.tempSelectBitmap.clear();
			Utils.showShortToast(getApplicationContext(), "发布成功");
			
			Intent intent0 = new Intent(getApplicationContext(), MyServiceActivity.class);
			startActivity(intent0);
			finish();
		}
	}
	
	/**
	 * Prefills the contact fields only when status is "1". Network errors show a toast, bad JSON
	 * is only logged, and both fields stay editable.
	 */
	public void getInfoData(int id) {
		String url = "https://api.serviceapp.example/service/get_user_info";
		RequestParams params = new RequestParams();
		params.put("user_id",id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				Utils.showNetErrorToast(getApplicationContext());
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.getString("status").equals("1")) {
						JSONObject data= json.getJSONObject("data");
						String linktel = data.getString("linktel");
						String linkman = data.getString("linkman");
						linkmanEdit.setText(linkman);
						telEdit.setText(linktel);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	private void initLocation(){
    	mLocationManagerProxy = LocationManagerProxy.getInstance(this);
    	// Requests network-based ("lbs") updates with this activity as listener; GPS is then
    	// switched off so only network positioning is used.
    	mLocationManagerProxy.requestLocationData("lbs", -1, 15, this);
    	mLocationManagerProxy.setGpsEnable(false);
    }
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen, including when opening the map, stops location updates.
		stopLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
	}

	private void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		// Nulling the proxy makes the later call from onDestroy a no-op.
		mLocationManagerProxy = null;
	}

	/**
	 * These android.location callbacks exist only to satisfy the interface; fixes arrive through
	 * the AMapLocation overload below.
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
		// Dismissed before the check so the dialog also closes on failure. An error code of 0
		// marks a usable fix, and each such fix opens the map screen for a result.
		dialog.dismiss();
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			latitude = amapLocation.getLatitude();
            longitude = amapLocation.getLongitude();
			// This local city only seeds the map screen; the city field that is sent is set from
			// the map result.
			String city = amapLocation.getCity();
			address = amapLocation.getAddress();
			
			Intent intent = new Intent(getApplicationContext(), GaodeMapActivity.class);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			intent.putExtra("city", city);
			intent.putExtra("title",address);
			startActivityForResult(intent, Mconfig.SERVICE_MAP);
		} else {
			Utils.showShortToast(getApplicationContext(), "定位失败，请稍后重试");
		}
	}
}
