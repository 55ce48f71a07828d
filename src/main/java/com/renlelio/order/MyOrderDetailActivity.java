/*
 * Shows one order that the current user has taken and lets them cancel it or mark it finished. The
 * order id comes from the launching intent and the user id from shared preferences. initData then
 * starts two independent requests. One loads the order details, which set step_id, type_id, tel
 * and the picture lists and color a seven-label progress bar. The other loads the step names
 * written into those labels. The cancel and finish buttons act on step_id, and a successful finish
 * opens a dialog whose chosen photos, kept in the shared Bimp.tempSelectBitmap list, are uploaded
 * one at a time before the screen closes.
 */
package com.renlelio.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.R;
import com.renlelio.pub.Mconfig;
import com.renlelio.pub.Mdialog;
import com.renlelio.pub.PictureUtil;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.FilletDialog;
import com.renlelio.pub.extendsclass.MyActivity;
import com.renlelio.pub.multiPhoto.adapter.GridAdapter;
import com.renlelio.pub.multiPhoto.utils.Bimp;
import com.renlelio.pub.multiPhoto.utils.ImageItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢单任务详情
 */
public class MyOrderDetailActivity extends MyActivity {

	/**
	 * getPayDetail hides btnLayout for steps 5 to 7 and for every state except 9 and 1. It hides
	 * scheduleLayout only for states other than 9, 1 and 3. uploadpicLayout is not part of the
	 * activity layout; showDialog looks it up from the finish dialog.
	 */
	private LinearLayout btnLayout,uploadpicLayout,scheduleLayout;
	/**
	 * cancelBtn and finishBtn come from the activity layout in initModule. yesBtn and confirmBtn
	 * are looked up from the upload dialog each time showDialog runs, so they stay null until a
	 * finish succeeds.
	 */
	private Button cancelBtn,finishBtn,yesBtn,confirmBtn;
	private RelativeLayout titleLayout;
	private TextView titleText,timeText,desText,dateText,addrText,payText,manText,telText,numText,distanceText;
	/**查看图片*/
	private TextView picTextBtn,picNewTextBtn;
	/**进度条*/
	private TextView aprogressText,bprogressText,cprogressText,dprogressText,eprogressText,fprogressText,gprogressText;
	private ImageView progressImage,callImage;
	/**发单用户信息*/
	private int user_id,step_id,type_id,id;
	/**
	 * All three are filled from the details response. tel builds the dial intent, and reward is
	 * shown with a currency suffix.
	 */
	private String tel,reward,order_id;
	/** 当前上传图片的位置 */
	private int imgPosition;
	/**伪进度对话框*/
	private FilletDialog mFilletDialog;
	
	/**
	 * The grid and its adapter show Bimp.tempSelectBitmap inside the finish dialog. The adapter is
	 * created in initData and refreshed on every resume, so photos added while another screen was
	 * on top appear when this one returns.
	 */
	private GridView picGrid;
	private GridAdapter adapter;
	/**
	 * Each list is built only when the matching JSON array has items, and its view button is made
	 * visible at the same moment. Otherwise the list stays null.
	 */
	private List<String> picList;
	private List<String> picNewList;
	
	/**
	 * Maps step number to step name from getOrderStep. As a field, it keeps entries across calls,
	 * and a repeated step number overwrites the earlier name.
	 */
	private Map<Integer,Object> orderStepMap=new HashMap<Integer, Object>();

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_my_order_detail);
		// The selected-photo list is static and shared, so it is cleared here so that photos
		// picked on another screen do not show up in this order's upload grid.
		Bimp.tempSelectBitmap.clear();
	}

	@Override
	protected void onResume() {
		// adapter is created in initData, so this needs initData to have run before the first
		// resume.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("接单详情");
		distanceText=(TextView) findViewById(R.id.my_order_detail_distance_text);
		titleText=(TextView) findViewById(R.id.my_order_detail_title_text);
		timeText=(TextView) findViewById(R.id.my_order_detail_time_text);
		desText=(TextView) findViewById(R.id.my_order_detail_des_text);
		dateText=(TextView) findViewById(R.id.my_order_detail_finish_time_text);
		addrText=(TextView) findViewById(R.id.my_order_detail_addr_text);
		payText=(TextView) findViewById(R.id.my_order_detail_pay_text);
		manText=(TextView) findViewById(R.id.my_order_detail_man_text);
		telText=(TextView) findViewById(R.id.my_order_detail_tel_text);
		numText=(TextView) findViewById(R.id.my_order_detail_number_text);
		titleLayout=(RelativeLayout) findViewById(R.id.my_order_detail_title_layout);
		callImage=(ImageView) findViewById(R.id.my_order_detail_call_image);
		callImage.setOnClickListener(this);
		picTextBtn=(TextView) findViewById(R.id.my_order_detail_pic_text);
		picTextBtn.setOnClickListener(this);
		picNewTextBtn=(TextView) findViewById(R.id.my_order_detail_pic_new_text);
		picNewTextBtn.setOnClickListener(this);
		callImage=(ImageView) findViewById(R.id.my_order_detail_call_image);
		
		aprogressText=(TextView) findViewById(R.id.my_order_detail_progress_a_text);
		bprogressText=(TextView) findViewById(R.id.my_order_detail_progress_b_text);
		cprogressText=(TextView) findViewById(R.id.my_order_detail_progress_c_text);
		dprogressText=(TextView) findViewById(R.id.my_order_detail_progress_d_text);
		eprogressText=(TextView) findViewById(R.id.my_order_detail_progress_e_text);
		fprogressText=(TextView) findViewById(R.id.my_order_detail_progress_f_text);
		gprogressText=(TextView) findViewById(R.id.my_order_detail_progress_g_text);
		progressImage=(ImageView) findViewById(R.id.my_order_detail_progress_image);
		
		cancelBtn=(Button) findViewById(R.id.my_order_detail_cancel_btn);
		cancelBtn.setOnClickListener(this);
		finishBtn=(Button) findViewById(R.id.my_order_detail_finish_btn);
		finishBtn.setOnClickListener(this);
		btnLayout=(LinearLayout) findViewById(R.id.my_order_detail_btn_layout);
		scheduleLayout=(LinearLayout) findViewById(R.id.my_order_detail_schedule_layout);
	}

	@Override
	public void initData() {
		// A missing account entry yields user_id 0, which is still sent with the requests.
		user_id=getSharedPreferences("accountImf", Context.MODE_PRIVATE).getInt("id", 0);
		id=getIntent().getIntExtra("id", 0);
		// Both requests are asynchronous and write to different views, so their responses may
		// arrive in either order. The adapter below is ready long before the finish dialog can use
		// it, because that dialog opens only after a network reply.
		getPayDetail();
		getOrderStep();
		adapter=new GridAdapter(getApplicationContext());
	}

	@Override
	public void setSpecialListener() {
		
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Every click is handled here first and then also passed on to MyActivity.onClick at the
		// end.
		switch (v.getId()) {
		case R.id.my_order_detail_pic_text:
			Intent toPic= new Intent(this, OrderDetailPicActivity.class);
			toPic.putStringArrayListExtra("picList",(ArrayList<String>) picList);
			startActivity(toPic);
			break;
		case R.id.my_order_detail_pic_new_text:
			Intent toPicNew= new Intent(this, OrderDetailPicActivity.class);
			toPicNew.putStringArrayListExtra("picList",(ArrayList<String>) picNewList);
			startActivity(toPicNew);
			break;
		case R.id.my_order_detail_call_image:
			//去拨打电话
            Intent toCall= new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + tel));  
            startActivity(toCall);
			break;
		case R.id.my_order_detail_cancel_btn:
			// stopTooMuchClick runs before the step is checked, so it applies whichever branch is
			// taken.
			Utils.stopTooMuchClick();
			// Step 2 cancels straight away on the server. Steps 3 and 4 open OrderCancelActivity,
			// passing the same three ids cancelOrder would send, and wait for its result. Any
			// other step, including 0 before the details have loaded, does nothing.
			switch (step_id) {
			case 2:
				cancelOrder();
				break;
			case 3:
				Intent intent = new Intent(this, OrderCancelActivity.class);
				intent.putExtra("type_id",type_id);
				intent.putExtra("id", id);
				intent.putExtra("user_id", user_id);
				startActivityForResult(intent, Mconfig.MYORDERDETAIL_ORDERCANCEL);
				break;
			case 4:
				Intent intent2 = new Intent(this, OrderCancelActivity.class);
				intent2.putExtra("type_id",type_id);
				intent2.putExtra("id", id);
				intent2.putExtra("user_id", user_id);
				startActivityForResult(intent2, Mconfig.MYORDERDETAIL_ORDERCANCEL);
				break;
			default:
				break;
			}
			break;
		case R.id.my_order_detail_finish_btn:
			Utils.stopTooMuchClick();
			// finishBtn is hidden by getPayDetail for steps 1 and 2, so this is reached from the
			// other steps whose buttons stay visible.
			finishTask();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results, such as leaving the camera without a shot, are ignored, and the
		// shared photo list is left as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:// 当选择拍照时调用
				// A photo is only kept while fewer than maxImgSize are selected, so the shared list
				// holds at most maxImgSize items from this path.
				if (Bimp.tempSelectBitmap.size() < maxImgSize) {
					/** 第一步，判断手机摄影拍照旋转角度 */
					String filePath = Environment.getExternalStorageDirectory()+"/renlelio/"+fileName+".jpg";
					// fileName is inherited from MyActivity and names the file the camera wrote
					// to. The same path is read here for its rotation, decoded, and then handed to
					// bitmapCompress.
					int degree = PictureUtil.readPictureDegree(filePath);
					/** 把图片旋转为正的方向 */
					Bitmap camorabitmap = BitmapFactory.decodeFile(filePath);
					Bitmap newbitmap = PictureUtil.rotaingImageView(degree, camorabitmap);
					/** 压缩图 */
					if (newbitmap != null) {
						// reckonThumbnail gets the bitmap size and a 480 by 800 target, and both
						// sides are divided by the returned scale. For example, a 1920 by 3200
						// photo with scale 4 becomes 480 by 800.
						int scale = PictureUtil.reckonThumbnail(newbitmap.getWidth(), newbitmap.getHeight(), 480, 800);
						// 缩放图
						Bitmap bitmap = PictureUtil.PicZoom(newbitmap, (newbitmap.getWidth() / scale), (newbitmap.getHeight() / scale));
						// 实例化拍摄图元素
						ImageItem takePhoto = new ImageItem();
						takePhoto.setBitmap(bitmap);
						takePhoto.setImagePath(Utils.bitmapCompress(bitmap, filePath));
						Bimp.tempSelectBitmap.add(takePhoto);
					}
				}
				break;
			// OrderCancelActivity is launched with this request code for steps 3 and 4. A
			// RESULT_OK from it means the cancel went through there, so this detail screen closes
			// too.
			case Mconfig.MYORDERDETAIL_ORDERCANCEL:
				finish();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
	/**
	 * 解析发单详情
	 */
	public void getPayDetail() {
		// The endpoint itself comes from the intent extra "url", so callers choose which details
		// service is queried. Fields are applied in order, so a JSONException partway through
		// leaves earlier fields, such as type_id and step_id, already set, and shows the data
		// error toast.
		String url = getIntent().getStringExtra("url");
		RequestParams params = new RequestParams();
		params.put("user_id", user_id);// 用户ID
		params.put("id", id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					String status= json.getString("status");
					// status is compared as a string. Any other value shows the server's info
					// message and changes nothing.
					if (status.equals("1")) {
						JSONObject data = json.getJSONObject("data");
						type_id=data.getInt("type_id");
						step_id=data.getInt("step_id");
						int state=data.getInt("state");
						String des=data.getString("des");
						order_id=data.getString("order_id");
						String add_time = data.getString("add_time");
						String finish_time = data.getString("finish_time");
						reward = data.getString("reward");
						String address = data.getString("address");
						String nickname = data.getString("nickname");
						tel=data.getString("tel");
						JSONArray pic =data.getJSONArray("img_f");
						JSONArray picNew =data.getJSONArray("img_j");
						// Only type 2 orders have a title shown. For every other type, the title
						// row is removed.
						if (type_id==2) {
							String title=data.getString("title");
							titleText.setText(title);
						}else {
							titleLayout.setVisibility(View.GONE);
						}
						if(pic!=null&(pic.length()!=0)){
							picTextBtn.setVisibility(View.VISIBLE);
							picList=new ArrayList<String>();
							for(int f=0;f<pic.length();f++){
								JSONObject object3=pic.getJSONObject(f);
								String urlPic=object3.getString("img");
								picList.add(urlPic);
							}
						}
						if(picNew!=null&(picNew.length()!=0)){
							picNewTextBtn.setVisibility(View.VISIBLE);
							picNewList=new ArrayList<String>();
							for(int j=0;j<picNew.length();j++){
								JSONObject object3=picNew.getJSONObject(j);
								String urlPic=object3.getString("img");
								picNewList.add(urlPic);
							}
						}
						timeText.setText(Utils.getStrTimeFormat(add_time));
						desText.setText(des);
						dateText.setText(Utils.getStrTime2(finish_time));
						addrText.setText(address);
						payText.setText(reward+"元");
						manText.setText(nickname);
						telText.setText(tel);
						numText.setText(order_id);
						distanceText.setText("距您"+getIntent().getStringExtra("distance")+"千米");
						// Step n uses the n-th progress image and colors the first n labels red
						// and the rest grey. For example, step 4 turns labels a to d red and e to
						// g grey. Steps 1 and 2 also hide the finish button, and steps 5 to 7 hide
						// the whole button row. A step outside 1 to 7 leaves the progress views as
						// the layout defines them.
						if (step_id==1) {
							progressImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_progressbar_01));
							aprogressText.setTextColor(getResources().getColor(R.color.main_red));
							bprogressText.setTextColor(getResources().getColor(R.color.grey_text_my));
							cprogressText.setTextColor(getResources().getColor(R.color.grey_text_my));
							dprogressText.setTextColor(getResources().getColor(R.color.grey_text_my));
							eprogressText.setTextColor(getResources().getColor(R.color.grey_text_my));
							fprogressText.setTextColor(getResources().getColor(R.color.grey_text_my));
							gprogressText.setTextColor(getResources().getColor(R.color.grey_text_my));
							finishBtn.setVisibility(View.GONE);
						}else if(step_id==2) {
							progressImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_progressbar_02));
							aprogressText.setTextColor(getResources().getColor(R.color.main_red));
							bprogressText.setTextColor(getResources().getColor(R.color.main_red));
							cprogressText.setTextColor(getResources().getColor(R.color.grey_text_my));
							dprogressText.setTextColor(getResources().getColor(R.color.grey_text_my));
							eprogressText.setTextColor(getResources().getColor(R.color.grey_text_my));
							fprogressText.setTextColor(getResources().getColor(R.color.grey_text_my));
							gprogressText.setTextColor(getResources().getColor(R.color.grey_text_my));
							finishBtn.setVisibility(View.GONE);
						}else if(step_id==3) {
							progressImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_progressbar_03));
							aprogressText.setTextColor(getResources().getColor(R.color.main_red));
							bprogressText.setTextColor(getResources().getColor(R.color.main_red));
							cprogressText.setTextColor(getResources().getColor(R.color.main_red));
							dprogressText.setTextColor(getResources().getColor(R.color.grey_text_my));
							eprogressText.setTextColor(getResources().getColor(R.color.grey_text_my));
							fprogressText.setTextColor(getResources().getColor(R.color.grey_text_my));
							gprogressText.setTextColor(getResources().getColor(R.color.grey_text_my));
						}else if(step_id==4) {
							progressImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_progressbar_04));
							aprogressText.setTextColor(getResources().getColor(R.color.main_red));
							bprogressText.setTextColor(getResources().getColor(R.color.main_red));
							cprogressText.setTextColor(getResources().getColor(R.color.main_red));
							dprogressText.setTextColor(getResources().getColor(R.color.main_red));
							eprogressText.setTextColor(getResources().getColor(R.color.grey_text_my));
							fprogressText.setTextColor(getResources().getColor(R.color.grey_text_my));
							gprogressText.setTextColor(getResources().getColor(R.color.grey_text_my));
						}else if(step_id==5) {
							progressImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_progressbar_05));
							aprogressText.setTextColor(getResources().getColor(R.color.main_red));
							bprogressText.setTextColor(getResources().getColor(R.color.main_red));
							cprogressText.setTextColor(getResources().getColor(R.color.main_red));
							dprogressText.setTextColor(getResources().getColor(R.color.main_red));
							eprogressText.setTextColor(getResources().getColor(R.color.main_red));
							fprogressText.setTextColor(getResources().getColor(R.color.grey_text_my));
							gprogressText.setTextColor(getResources().getColor(R.color.grey_text_my));
							btnLayout.setVisibility(View.GONE);
						}else if(step_id==6) {
							progressImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_progressbar_06));
							aprogressText.setTextColor(getResources().getColor(R.color.main_red));
							bprogressText.setTextColor(getResources().getColor(R.color.main_red));
							cprogressText.setTextColor(getResources().getColor(R.color.main_red));
							dprogressText.setTextColor(getResources().getColor(R.color.main_red));
							eprogressText.setTextColor(getResources().getColor(R.color.main_red));
							fprogressText.setTextColor(getResources().getColor(R.color.main_red));
							gprogressText.setTextColor(getResources().getColor(R.color.grey_text_my));
							btnLayout.setVisibility(View.GONE);
						}else if(step_id==7) {
							progressImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_progressbar_07));
							aprogressText.setTextColor(getResources().getColor(R.color.main_red));
							bprogressText.setTextColor(getResources().getColor(R.color.main_red));
							cprogressText.setTextColor(getResources().getColor(R.color.main_red));
							dprogressText.setTextColor(getResources().getColor(R.color.main_red));
							eprogressText.setTextColor(getResources().getColor(R.color.main_red));
							fprogressText.setTextColor(getResources().getColor(R.color.main_red));
							gprogressText.setTextColor(getResources().getColor(R.color.main_red));
							btnLayout.setVisibility(View.GONE);
						}
						// state is applied after step_id, so it can hide buttons a step left
						// visible. State 9 greys the deadline and keeps the buttons. State 1 reds
						// it. State 3 reds it and hides the buttons. Any other state reds it and
						// also hides the progress schedule.
						if (state==9) {
							dateText.setTextColor(getResources().getColor(R.color.grey_text_my));
						}else if(state==1){
							dateText.setTextColor(getResources().getColor(R.color.main_red));
						}else if(state==3){
							dateText.setTextColor(getResources().getColor(R.color.main_red));
							btnLayout.setVisibility(View.GONE);
						}else {
							dateText.setTextColor(getResources().getColor(R.color.main_red));
							btnLayout.setVisibility(View.GONE);
							scheduleLayout.setVisibility(View.GONE);
						}
					}else {
						Utils.showShortToast(getApplicationContext(), json.getString("info"));
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.showNetErrorToast(getApplicationContext());
			}
		});		
	}
	
	/**
	 * 解析接单流程
	 */
	public void getOrderStep() {
		// Fetched without parameters, so the same step names apply to every order.
		String url = "https://api.orders.example/order/order_step";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject object = new JSONObject(responseString);					
					// status is read as an int here but as a string in the other handlers, so this
					// one only accepts a numeric-compatible value.
					if (object.getInt("status") == 1) {
						JSONArray data = object.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject oi = data.getJSONObject(i);
							// The step number arrives as a string and is parsed to an int key.
							int step = Integer.parseInt(oi.getString("step"));
							String name = oi.getString("name");
							orderStepMap.put(step, name);
						}
						// HashMap order is not defined, but each key writes only its own label, so
						// the order does not change the result. Keys outside 1 to 7 are stored but
						// never shown.
						for (Map.Entry<Integer, Object> entry : orderStepMap.entrySet()) {
							switch (entry.getKey()) {
							case 1:
								aprogressText.setText(Utils.StringPortrait(entry.getValue().toString().trim()));
								break;
							case 2:
								bprogressText.setText(Utils.StringPortrait(entry.getValue().toString().trim()));
								break;
							case 3:
								cprogressText.setText(Utils.StringPortrait(entry.getValue().toString().trim()));
								break;
							case 4:
								dprogressText.setText(Utils.StringPortrait(entry.getValue().toString().trim()));
								break;
							case 5:
								eprogressText.setText(Utils.StringPortrait(entry.getValue().toString().trim()));
								break;
							case 6:
								fprogressText.setText(Utils.StringPortrait(entry.getValue().toString().trim()));
								break;
							case 7:
								gprogressText.setText(Utils.StringPortrait(entry.getValue().toString().trim()));
								break;
							}
						}
					} else {
						Utils.showShortToast(getApplicationContext(), object.getString("info"));
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}
	
	/**
	 * 取消任务
	 */
	public void cancelOrder() {
		// Used only from step 2. On success, the screen closes without going through
		// OrderCancelActivity.
		String url = "https://api.orders.example/order/cancel_order";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("type_id", type_id);
		params.put("id", id);
		params.put("user_id", user_id);// 用户ID
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					String status =json.getString("status");
					if (status.equals("1")) {
						Utils.showShortToast(getApplicationContext(), json.getString("info"));
						// This action string is sent through LocalBroadcastManager so that any
						// in-process receiver registered for it can reload its order list before
						// this screen closes.
						Intent intent=new Intent("com.renlelio.order.MyOrderMoneyandServiceFragment.REFRESH_BROADCAST");
						LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());	
						localBroadcastManager.sendBroadcast(intent);
						finish();
					} else {
						Utils.showShortToast(getApplicationContext(), json.getString("info"));
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}
	
	/**
	 * 完成任务
	 */
	public void finishTask() {
		// On success, the screen does not close. It fires the same refresh broadcast as
		// cancelOrder and opens the photo dialog, which decides when to finish.
		String url = "https://api.orders.example/order/finish_task";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("type_id", type_id);
		params.put("id", id);
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					String status =json.getString("status");
					if (status.equals("1")) {
						Intent intent=new Intent("com.renlelio.order.MyOrderMoneyandServiceFragment.REFRESH_BROADCAST");
						LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());	
						localBroadcastManager.sendBroadcast(intent);
						showDialog();
					} else {
						Utils.showShortToast(getApplicationContext(), json.getString("info"));
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}
	
	/** 
	 * 弹窗确认是否上传图片
	 */
	public void showDialog() {
		// The order is already marked finished on the server when this dialog opens. The no
		// button, and an upload run that succeeds, both close the screen, so the user can leave
		// without adding photos.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_order_confirm_upload_pic, null);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// This replaces the match-parent width given to setContentView above, and the dialog is
		// then sized to its content.
		wl.width=ViewGroup.LayoutParams.WRAP_CONTENT;
		wl.height=ViewGroup.LayoutParams.WRAP_CONTENT;

		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 点击外围不解散
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		// The views are looked up through the dialog window after show, because they belong to the
		// inflated dialog view, not the activity layout.
		uploadpicLayout=(LinearLayout) window.findViewById(R.id.dialog_order_confirm_upload_pic_layout);
		picGrid = (GridView) window.findViewById(R.id.dialog_order_confirm_upload_pic_grid);
		picGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// update reloads the adapter from the shared photo list before it is attached, so any
		// camera photos already added appear.
		adapter.update();
		picGrid.setAdapter(adapter);
		// MULTIPHOTO_FINISH_TASK tells the photo picker to return to this screen; a camera photo
		// comes back in onActivityResult under TAKE_PICTURE.
		AdapterView.OnItemClickListener listener=getMyGridItemClickListener(Mconfig.MULTIPHOTO_FINISH_TASK);
		picGrid.setOnItemClickListener(listener);
		
		Button noBtn = (Button) window.findViewById(R.id.dialog_order_confirm_upload_pic_no_btn);
		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Utils.showShortToast(getApplicationContext(), "确认成功");
				MyOrderDetailActivity.this.finish();
			}
		});
		
		yesBtn = (Button) window.findViewById(R.id.dialog_order_confirm_upload_pic_yes_btn);
		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This swaps yes for confirm, replaces the prompt with the grid, and opens the
				// photo chooser. confirmBtn is assigned further down but before any click can run,
				// so it is set by now.
				yesBtn.setVisibility(View.GONE);
				confirmBtn.setVisibility(View.VISIBLE);
				uploadpicLayout.setVisibility(View.GONE);
				picGrid.setVisibility(View.VISIBLE);
				showPicDialog(Mconfig.MULTIPHOTO_FINISH_TASK);
				
			}
		});
		confirmBtn = (Button) window.findViewById(R.id.dialog_order_confirm_upload_pic_confirm_btn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming with no photos only shows a prompt and keeps the dialog open.
				if (Bimp.tempSelectBitmap.size()==0) {
					Utils.showShortToast(getApplicationContext(), "请选择图片");
				}else {
					// 弹加载进度框
					if (mFilletDialog == null) {
						// The first press builds the loading dialog through Mdialog. Later
						// presses, such as a retry after a failed upload, show the same instance
						// again. updateImage relies on it existing, since it dismisses it on
						// failure and on completion.
						mFilletDialog = Mdialog.createFilletDialog(MyOrderDetailActivity.this);
					} else {
						mFilletDialog.show();
					}
					updateImage();
				}
			}
		});
	}
	
	/**
	 * 上传图片
	 */
	public void updateImage() {
		// Uploads one photo per call, starting at imgPosition, which begins at 0, and calls itself
		// from the success callback. For three photos, it posts index 0, 1 and 2 in turn; once
		// imgPosition reaches 3, it clears the list and closes. A failed post leaves imgPosition
		// on that photo, so pressing confirm again resumes from it rather than resending earlier
		// photos.
		ArrayList<ImageItem> list = Bimp.tempSelectBitmap;
		int imgSize = list.size();
		if (imgPosition < imgSize) {
			Bitmap bitmap = list.get(imgPosition).getBitmap();
			// Each upload sends the in-memory bitmap saved to a file by Utils, not the original
			// camera file.
			File file=Utils.saveBitmapFile(bitmap);	
			String url = "https://api.orders.example/order/order_img";
			RequestParams params = new RequestParams();
			params.put("type_id",type_id);
			params.put("demand_id",id);
			params.put("from",1);
			try {
				params.put("img",file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					// Any HTTP success advances to the next photo. The response body is not
					// inspected.
					imgPosition++;
					updateImage();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					mFilletDialog.dismiss();
					Utils.showNetErrorToast(getApplicationContext());
				}
			});
		}else {
			mFilletDialog.dismiss();
			// The shared list is cleared only after every photo has been sent, so a failed run
			// keeps the selection for the next attempt.
			Bimp.tempSelectBitmap.clear();// 全局图片
			Utils.showShortToast(getApplicationContext(), "确认成功");
			MyOrderDetailActivity.this.finish();
		}		
	}
}
