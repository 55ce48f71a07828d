/*
 * Base activity for the app's screens: it sets up a title-less portrait window, tints the status
 * bar on API 19 and up, and then calls four abstract hooks in a fixed order: onCreate(),
 * initModule(), initData(), setSpecialListener(). Later hooks in subclasses look up views, so the
 * layout has to be set in onCreate(). Helpers cover the header title and back buttons, binding
 * views to this activity's onClick, and reading account fields from the "accountImf" preferences.
 * The photo flow goes from a grid click to either GalleryActivity or a bottom dialog, and the
 * dialog opens AlbumActivity or the camera.
 */
package com.renlelio.pub.extendsclass;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelio.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.renlelio.pub.Utils;
import com.renlelio.pub.multiPhoto.activity.AlbumActivity;
import com.renlelio.pub.multiPhoto.activity.GalleryActivity;
import com.renlelio.pub.multiPhoto.utils.Bimp;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************************************
 * 项目名称：RENLELIO_SERVER_MOBILE 
 * 类名称：MyActivity 
 * 类描述：页面基类 
********************************************************************************/
public abstract class MyActivity extends FragmentActivity implements OnClickListener {

	public static Bitmap bimap;
	/**
	 * Set to the current time in milliseconds by the dialog's camera button. Because it is static,
	 * any subclass can rebuild the path renlelio/<fileName>.jpg on external storage when the
	 * TAKE_PICTURE result arrives.
	 */
	public static String fileName;
	private PopupWindow pop = null;
	private RelativeLayout navLayout;
	private LinearLayout ll_popup;
	/**
	 * Request code for both camera launches, so either capture comes back to onActivityResult
	 * under this one code.
	 */
	public static final int TAKE_PICTURE = 0x000009;
	/**
	 * Cap on how many images can be selected at once. AlbumActivity enforces it and shows it in
	 * its "完成(n/4)" label.
	 */
	public static final int maxImgSize = 4;

	/* Abstract Method */
	public abstract void onCreate();

	/**
	 * Second hook, run after onCreate(); ImageFileActivity builds its grid adapter here.
	 */
	public abstract void initModule();

	/**
	 * Third hook; AlbumActivity creates the adapter here that setSpecialListener later relies on.
	 */
	public abstract void initData();

	/**
	 * Last hook, run once every view and adapter from the earlier hooks exists.
	 */
	public abstract void setSpecialListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 1、隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request has to come before any setContentView. That is why it precedes the
		// onCreate() hook, where subclasses set their layouts.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (Build.VERSION.SDK_INT > 18) {// 4.4以上沉浸式状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// With FLAG_TRANSLUCENT_STATUS the content draws under the status bar. The tint
			// manager paints that strip with header_blue.
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.header_blue);
		}
		// ------------------
		// 2、调用其他方法
		onCreate();
		// ------------------
		// 3、初始化主要模块
		initModule();
		// ------------------
		// 4、实例化数据
		initData();
		// ------------------
		// 5、设置监听事件
		setSpecialListener();
	}

	public void setNavBar() {

	}
	/**
	 * Used by the gallery-style layouts. Both the wrapping layout and the button itself finish the
	 * activity, so a tap anywhere in the area goes back. The layout must contain both ids, or the
	 * null lookup fails on setOnClickListener.
	 */
	public void setGalleryBackButton(){
		RelativeLayout backBtnLayout = (RelativeLayout) findViewById(R.id.title_back_btn_layout);
		BackListener backListener = new BackListener();
		backBtnLayout.setOnClickListener(backListener);
		Button backBtn = (Button) findViewById(R.id.title_back_btn);
		backBtn.setBackgroundResource(R.drawable.left_arrow);
		backBtn.setOnClickListener(backListener);
	}
	// 1、设置标题
	public void setMyTitle(String name) {
		TextView titleText = (TextView) findViewById(R.id.header_title_text);
		titleText.setText(name);

	}

	// 2、设置返回键
	public void setBackButton() {
		// The back area is made visible here, and a tap finishes the activity with the default
		// transition.
		RelativeLayout backBtnLayout = (RelativeLayout) findViewById(R.id.header_toBack_layout);
		backBtnLayout.setVisibility(RelativeLayout.VISIBLE);
		BackListener backListener = new BackListener();
		backBtnLayout.setOnClickListener(backListener);
	}

	// 3、设置返回键（带自定义动画）
	public void setBackWithAnimationButton() {
		RelativeLayout backBtnLayout = (RelativeLayout) findViewById(R.id.header_toBack_layout);
		backBtnLayout.setVisibility(RelativeLayout.VISIBLE);
		BackWithAnimationListener backWithAnimationListener = new BackWithAnimationListener();
		backBtnLayout.setOnClickListener(backWithAnimationListener);
	}

	/*
	 * 返回键事件 返回上一个界面
	 */
	public class BackListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/*
	 * 返回键事件 返回上一个界面（带自定义退出动画）
	 */
	public class BackWithAnimationListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
			// Called right after finish(), so bottom_in/bottom_out replace the default exit
			// animation for this close.
			overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
		}
	}

	public class PopListener implements OnClickListener {
		@Override
		public void onClick(View v) {

		}
	}

	public class NavListener implements OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * Default target for views bound through setTextViewListener and setButtonListener. Subclasses
	 * override it and tell the views apart by id.
	 */
	public void onClick(View v) {
	}

	/*
	 * 获取用户信息
	 */
	public String getUserImf() {
		// Each key missing from the file defaults to "", so a user with nothing saved gets an
		// object whose 23 keys all hold empty strings.
		SharedPreferences sp = getSharedPreferences("accountImf", MODE_PRIVATE);
		String userid = sp.getString("userid", "");// 用户ID
		String username = sp.getString("username", "");// 用户名
		String password = sp.getString("password", "");// 密码
		String encrypt = sp.getString("encrypt", "");// 登陆凭证
		String realname = sp.getString("realname", "");// 真实姓名
		String userpic = sp.getString("userpic", "");// 头像
		String city = sp.getString("city", "");// 城市
		String region_id = sp.getString("region_id", "");// 地区id？
		String address = sp.getString("address", "");// 地址
		String email = sp.getString("email", "");// 邮箱
		String phone = sp.getString("phone", "");// 电话
		String groupid = sp.getString("groupid", "");// 组id?
		String islock = sp.getString("islock", "");// 是否锁定
		String expand = sp.getString("expand", "");// 预留
		String isaudit = sp.getString("isaudit", "");// 是否初始化申请过
		String sfz_id = sp.getString("sfz_id", "");// 身份证号
		String parent_uid = sp.getString("parent_uid", "");// 父id 微店和用户都有自己的父id
		String company_id = sp.getString("company_id", "");// 公司id
		String qq = sp.getString("qq", "");// qq
		String urgent = sp.getString("urgent", "");// 紧急联系人
		String auto = sp.getString("auto", "");// 自动
		String worktype = sp.getString("worktype", "");// 微店还是用户
		String is_accept = sp.getString("is_accept", "");// 是否可接单

		JSONObject o = new JSONObject();
		try {
			o.put("company_id", company_id);
			o.put("phone", phone);
			o.put("parent_uid", parent_uid);
			o.put("urgent", urgent);
			o.put("region_id", region_id);
			o.put("userid", userid);
			o.put("userpic", userpic);
			o.put("islock", islock);
			o.put("city", city);
			o.put("isaudit", isaudit);
			o.put("username", username);
			o.put("sfz_id", sfz_id);
			o.put("email", email);
			o.put("address", address);
			o.put("encrypt", encrypt);
			o.put("auto", auto);
			o.put("expand", expand);
			o.put("is_accept", is_accept);
			o.put("groupid", groupid);
			o.put("realname", realname);
			o.put("worktype", worktype);
			o.put("qq", qq);
			o.put("password", password);
		} catch (JSONException e) {
			// A failed put only shows a toast; the partly filled object is still serialized below.
			Utils.showShortToast(getApplicationContext(), "json error");
		}
		JSONObject jArray;
		String rstStr = "";
		try {
			// Re-parsing o's own text gives back the same fields. rstStr stays "" only if this
			// step throws, so the caller gets either the full JSON text or an empty string.
			jArray = new JSONObject(o.toString());
			rstStr = jArray.toString();
		} catch (JSONException e) {
			Utils.showShortToast(getApplicationContext(), "json error");
		}
		return rstStr;
	}

	// 判断是否登陆
	public boolean isLogin() {
		SharedPreferences sp = getSharedPreferences("accountImf", MODE_PRIVATE);
		String userid = sp.getString("userid", "");// 用户ID

		// Login is judged only by a non-empty saved userid; a missing key reads as "" and returns
		// false.
		if (userid.equals("")) {
			return false;
		} else {
			return true;
		}
	}

	// 取输入框的值
	public String getStringFromEditText(int id) {
		EditText editText = (EditText) findViewById(id);
		String textStr = editText.getText().toString();
		// Leading and trailing whitespace is dropped, so "  abc " returns "abc" and a blank field
		// returns "".
		textStr = textStr.trim();
		return textStr;
	}

	// 设置输入框的值
	public EditText setStringToEditText(int id, String str) {
		// Each setter and binder below returns the looked-up view, so callers can keep a reference
		// without a second findViewById.
		EditText editText = (EditText) findViewById(id);
		editText.setText(str);
		return editText;
	}

	/**
	 * 设置文本框的点击事件
	 */
	public TextView setTextViewListener(int id) {
		TextView textView = (TextView) findViewById(id);
		textView.setOnClickListener(this);
		return textView;
	}

	/**
	 * 设置 按钮点击事件
	 */
	public Button setButtonListener(int id) {
		Button button = (Button) findViewById(id);
		button.setOnClickListener(this);
		return button;
	}

	/**
	 * 设置按钮点击事件可自定义触发事件
	 */
	public TextView setTextViewMyListener(int id, OnClickListener myClickListtener) {
		TextView textView = (TextView) findViewById(id);
		textView.setOnClickListener(myClickListtener);
		return textView;
	}

	/**
	 * 设置文本框的字符串
	 */
	public TextView setStringToTextView(int id, String str) {
		TextView textView = (TextView) findViewById(id);
		textView.setText(str);
		return textView;
	}

	public boolean isNormalBroker() {
		SharedPreferences sp = getSharedPreferences("accountImf", MODE_PRIVATE);
		String worktype = sp.getString("worktype", "");// 微店还是普通

		// True only for the exact string "2"; a missing key or any other value gives false.
		if (worktype.equals("2")) {
			return true;
		} else {
			return false;
		}
	}

	public void openCameraIntent() {
		// No EXTRA_OUTPUT is given, so the camera app returns its result in the returned intent
		// rather than writing to a chosen file.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		 startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	
	public OnItemClickListener getMyGridItemClickListener(final int type){
		OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 to size-1 are the selected images, and the position equal to the
				// selection count is the slot after them. With 2 selected, a tap on position 2
				// opens the dialog, while position 0 or 1 opens GalleryActivity at that ID.
				if (position == Bimp.tempSelectBitmap.size()) {
					showPicDialog(type);
				} else {
					Intent intent = new Intent(MyActivity.this, GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					intent.putExtra("type", type);
					startActivity(intent);
				}
			}
		};
		return gridItemClickListener;
	}
	
	public void showPicDialog(final int type) {
		View view = getLayoutInflater().inflate(R.layout.multiphoto_layout_popupwindows, null);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// y is set to the full display height, which pushes the dialog to the bottom edge.
		// onWindowAttributesChanged then applies x, y, width and height.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		// The buttons live in the inflated popup view, not the activity layout, so they are found
		// through the dialog's window.
		Button cancelBtn = (Button) window.findViewById(R.id.item_popupwindows_cancel);
		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		Button camera_phone = (Button) window.findViewById(R.id.item_popupwindows_Photo);
		camera_phone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyActivity.this, AlbumActivity.class);
				// The caller's type travels on to AlbumActivity, which uses it to choose the
				// screen to return to.
				intent.putExtra("type", type);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				dialog.cancel();
			}
		});
		Button camera_camera = (Button) window.findViewById(R.id.item_popupwindows_camera);
		camera_camera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				fileName = String.valueOf(System.currentTimeMillis());
				String path = Environment.getExternalStorageDirectory().getPath();
				File f = new File(path + "/renlelio/");
				// The renlelio folder on external storage is created on first use, since the camera
				// cannot write into a missing directory.
				if (!f.exists() && !f.isDirectory()) {
					f.mkdirs();
				}
				Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/renlelio/", fileName + ".jpg"));
				// EXTRA_OUTPUT makes the camera write the full-size image to this file instead of
				// returning it in the result intent.
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, TAKE_PICTURE);
				dialog.cancel();
			}
		});
	}

}
