/*
 * Edits the signed-in user's profile. Nickname and city are prefilled from the launching intent's
 * extras and sent to the server one field per request. A new avatar, picked from the gallery or
 * taken with the camera, is scaled for display and uploaded as a file. Both kinds of request read
 * the user id from the "accountImf" preferences, share one progress dialog, and on server success
 * call setResult(RESULT_OK). The gallery, camera and city screens all return through
 * onActivityResult, which routes on the request code.
 */
package com.renlelio.my;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renlelio.R;
import com.renlelio.home.CityActivity;
import com.renlelio.loginAndRegister.ResetPasswordActivity;
import com.renlelio.pub.Mconfig;
import com.renlelio.pub.Mdialog;
import com.renlelio.pub.MyApplication;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.FilletDialog;
import com.renlelio.pub.extendsclass.MyActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends MyActivity {
	
	private RelativeLayout pictureLayout,cityLayout,safetyLayout,nicknameLayout;
	private TextView cityText;
	private EditText nicknameEdit;
	private ImageView faceImage;
	private Button submitBtn;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	
	private static final int JPEG_QUALITY = 100;
	/**
	 * Request codes that let onActivityResult tell a gallery pick from a camera capture.
	 */
	private final int SYS_INTENT_REQUEST = 65281;
	private final int CAMERA_INTENT_REQUEST = 65282;
	/**
	 * Last avatar shown in faceImage, already scaled by compressionBigBitmap to at most 80 pixels
	 * wide.
	 */
	private Bitmap _bitmap;
	
	/**
	 * Progress dialog created lazily and reused by updateUser and headEdit; every response
	 * callback dismisses it.
	 */
	private FilletDialog dialog;
	/**
	 * Sets up the image loader and the head-image display options that initModule needs to show
	 * the current avatar URL.
	 */
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_my_account);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = MyApplication.getHeadOptions();
	}

	@Override
	public void initModule() {
		setMyTitle("个人资料");
		setBackButton();
		String nickname = getIntent().getStringExtra("nickname");
		nicknameEdit = (EditText) findViewById(R.id.my_account_nickname_edit);
		nicknameEdit.setText(nickname);
		nicknameEdit.setSelection(nickname.length());
		cityText = (TextView) findViewById(R.id.my_account_city_text);
		cityText.setText(getIntent().getStringExtra("city"));
		faceImage = (ImageView) findViewById(R.id.my_account_picture_image);
		imageLoader.displayImage(getIntent().getStringExtra("headUrl"), faceImage, options);
		safetyLayout = (RelativeLayout) findViewById(R.id.my_account_safety_layout);
		safetyLayout.setOnClickListener(this);
		nicknameLayout = (RelativeLayout) findViewById(R.id.my_account_nickname_layout);
		nicknameLayout.setOnClickListener(this);
		pictureLayout = (RelativeLayout) findViewById(R.id.my_account_picture_layout);
		pictureLayout.setOnClickListener(this);
		cityLayout = (RelativeLayout) findViewById(R.id.my_account_city_layout);
		cityLayout.setOnClickListener(this);
		submitBtn = (Button) findViewById(R.id.my_account_submit_btn);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void setSpecialListener() {
	}

	/**
	 * Submit checks in order: empty nickname, empty city, then neither changed from the intent
	 * extras. Only when at least one field differs does it send an update, one for each changed
	 * field. Every click is then passed to MyActivity.onClick after the switch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_account_picture_layout:
			showCustomAlertDialog();
			break;
		case R.id.my_account_city_layout:
			Intent toCity = new Intent(this,CityActivity.class);
			toCity.putExtra("from", Mconfig.CITY_USERINFO);
			// The chosen city comes back under Mconfig.ACCOUNT_CITY and replaces cityText in
			// onActivityResult.
			startActivityForResult(toCity, Mconfig.ACCOUNT_CITY);
			break;
		case R.id.my_account_safety_layout:
			Intent toResetPassword = new Intent(this,ResetPasswordActivity.class);
			startActivity(toResetPassword);
			break;
		case R.id.my_account_submit_btn:
			String nickname = nicknameEdit.getText().toString().trim();
			String city = cityText.getText().toString().trim();
			if(nickname.equals("")){
				Utils.showShortToast(this, "请输入昵称");
			}else if(city.equals("")){
				Utils.showShortToast(this, "请选择城市");
			}else if(nickname.equals(getIntent().getStringExtra("nickname").trim()) & city.equals(getIntent().getStringExtra("city").trim())){
				Utils.showShortToast(this, "请修改昵称、城市");
			}else{
				// When both fields changed, two updateUser requests run at once and share one
				// dialog, so the first response to arrive dismisses it.
				if(!nickname.equals(getIntent().getStringExtra("nickname").trim())){
					updateUser("nickname", nickname);
				}
				if(!city.equals(getIntent().getStringExtra("city").trim())){
					updateUser("city_id", city);
				}
			}
			break;
		}
		super.onClick(v);
	}
	/**
	 * Only RESULT_OK is handled, so a cancelled picker, camera or city screen leaves the current
	 * values as they are.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_INTENT_REQUEST:
				cameraCamera(data);
				break;
			case Mconfig.ACCOUNT_CITY:				//选择城市
				cityText.setText(data.getStringExtra("city"));
				break;
			case SYS_INTENT_REQUEST:
				try {
					// The picked content URI is resolved through the media store's DATA column to
					// a file path. That file is decoded for display and then uploaded as it is.
					Uri uri = data.getData();
					
					ContentResolver cr = getContentResolver();
					Cursor cursor = cr.query(uri, null, null, null, null);
					cursor.moveToFirst();
					String imageFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					FileInputStream fis = new FileInputStream(imageFilePath);
					Bitmap bitmap = BitmapFactory.decodeStream(fis);
					showImgs(bitmap, false, imageFilePath);
					fis.close();
					cursor.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	//修改昵称、城市
	private void updateUser(String key,String value){
		// A first call creates the dialog through Mdialog; later calls show the existing one
		// again. The request posts id, key and value, and id falls back to 0 when no "id" is
		// stored.
		if(dialog == null){
			dialog = Mdialog.createFilletDialog(this);
		}else{
			dialog.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.app.example/my/update_user";
		SharedPreferences acps = getSharedPreferences("accountImf",Context.MODE_PRIVATE);
		int id = acps.getInt("id", 0);
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("key", key);
		params.put("value", value);
		client.post(url,params,new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dialog.dismiss();
				try {
					JSONObject json = new JSONObject(responseString);
					// Status "1" means success and sets this screen's result to RESULT_OK for the
					// caller; either way the server's "info" text is shown.
					if(json.getString("status").equals("1")){
						Utils.showShortToast(getApplicationContext(), json.getString("info"));
						setResult(RESULT_OK);
					}else{
						Utils.showShortToast(getApplicationContext(), json.getString("info"));
					}
				} catch (JSONException e) {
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
	 * Bottom sheet for choosing the avatar source: full width, anchored bottom-left, window alpha
	 * 0.7. Its layout is set after show() because AlertDialog installs its own content when first
	 * shown. Each button starts its action and then closes the sheet.
	 */
	private void showCustomAlertDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window win = alertDialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		win.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		lp.alpha = 0.7f; // 设置透明度
		win.setAttributes(lp);
 		win.setContentView(R.layout.dialog_photo_choose);
 		
 		Button cancelBtn = (Button) win.findViewById(R.id.dialog_photo_cancel_btn);
 		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});

		Button camera_phone = (Button) win.findViewById(R.id.dialog_photo_gallery_btn);
		camera_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				systemPhoto();
				alertDialog.cancel();
			}
		});

		Button camera_camera = (Button) win.findViewById(R.id.dialog_photo_camera_btn);
		camera_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraPhoto();
				alertDialog.cancel();
			}
		});

	}

	/**
	 * 系统图库获取图片
	 */
	private void systemPhoto() {
		Intent intent = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, SYS_INTENT_REQUEST);
	}

	/**
	 * 相机拍照
	 */
	private void cameraPhoto() {
		// Capture starts only when external storage is mounted, because cameraCamera writes the
		// photo into the renlelio folder there.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// No output URI is given, so the camera returns only a small thumbnail in the "data"
			// extra.
			startActivityForResult(intent, CAMERA_INTENT_REQUEST);
		} else {
			Toast.makeText(this, "SD卡不可用！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 压缩图片
	 * 
	 * @param bitmap 原图
	 * @param isSysUp 是否相机拍照
	 * @return 宽度不超过80的图片
	 */
	private Bitmap compressionBigBitmap(Bitmap bitmap, boolean isSysUp) {
		// Scales down only when the image is wider than 80 pixels, keeping the aspect ratio: a
		// 400x300 image gets multiple 0.2 and becomes 80x60, while a 60-pixel-wide image is
		// returned as the same object.
		if (bitmap.getWidth() > 80) {
			float multiple = 80f / bitmap.getWidth();
			Matrix matrix = new Matrix();
			
			if (!isSysUp) {		//系统相册
				matrix.setRotate(0);
			}
			matrix.postScale(multiple, multiple);

			bitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	/**
	 * 接收相机的返回数据
	 * 
	 * @param data
	 */
	private void cameraCamera(Intent data) {

		// Names the file by the current time to the millisecond, giving 17 digits plus ".jpg".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String fileName = formatter.format(System.currentTimeMillis());
		String name = fileName + ".jpg";

		// The camera thumbnail is saved at full JPEG quality, and headEdit uploads that saved file
		// rather than the scaled copy.
		Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		FileOutputStream fos = null;

		String sdCardDir = Environment.getExternalStorageDirectory().getPath();
		File file = new File(sdCardDir + "/renlelio/");
		// Creates the renlelio folder, with any missing parents, on first use.
		if (!file.exists() && !file.isDirectory()) {
			file.mkdirs();
		}
		String filepath = file.getPath() + "/" + name;
		try {
			fos = new FileOutputStream(filepath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		showImgs(bitmap, true, filepath);
	}

	/**
	 * 显示头像并上传
	 * 
	 * @param bitmap 图片原文件
	 * @param isSysUp 是否相机拍照
	 * @param filepath 图片存放路径
	 */
	private void showImgs(Bitmap bitmap, boolean isSysUp, String filepath) {
		// Keeps the scaled copy for display, while the upload uses the file at filepath unchanged.
		_bitmap = compressionBigBitmap(bitmap, isSysUp);
		faceImage.setImageBitmap(_bitmap);
		File head = new File(filepath);
		headEdit(head);
	}

	/**
	 * Writes the bitmap to a fixed headImage.jpg in the renlelio folder, replacing any earlier
	 * file, and returns that File even if writing threw.
	 */
	public File saveBitmapFile(Bitmap bitmap) {
		String filepath = Environment.getExternalStorageDirectory()
				+ "/renlelio/headImage.jpg";
		File file = new File(filepath);
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, bos); 
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
	//修改头像
	private void headEdit(File head){
		// Same dialog handling and id lookup as updateUser, but the id goes in "user_id" and the
		// image is sent as a multipart file under "head".
		if(dialog == null){
			dialog = Mdialog.createFilletDialog(this);
		}else{
			dialog.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.app.example/my/edit_head";
		SharedPreferences acps = getSharedPreferences("accountImf",Context.MODE_PRIVATE);
		int id = acps.getInt("id", 0);
		RequestParams params = new RequestParams();
		params.put("user_id", id);
		try {
			// Adding the File fails when it no longer exists; then the dialog closes, the user is
			// asked to pick again, and no request is sent.
			params.put("head", head);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			dialog.dismiss();
			Utils.showShortToast(getApplicationContext(), "图片已不存在，请重新选择");
			return;
		}
		client.post(url,params,new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dialog.dismiss();
				try {
					JSONObject json = new JSONObject(responseString);
					if(json.getString("status").equals("1")){
						Utils.showShortToast(getApplicationContext(), json.getString("info"));
						// On status "1" the caller receives RESULT_OK, the same as for nickname
						// and city updates.
						setResult(RESULT_OK);
					}else{
						Utils.showShortToast(getApplicationContext(), json.getString("info"));
					}
				} catch (JSONException e) {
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
}
