/*
 * Collects a service-company application made of six text fields and a business-license photo, and
 * posts it to the server as one multipart form. Tapping the license image opens a bottom dialog
 * offering the gallery or the camera, and both results come back through onActivityResult. There
 * the picture is shrunk, shown in licenseImage and written to a single JPEG in the app's files
 * directory, which is kept in photo. The submit button checks every field and the photo before
 * applyCompany sends them with the stored user id. On a "1" status the screen returns RESULT_OK
 * and closes.
 */
package com.renlelio.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.R;
import com.renlelio.pub.Mdialog;
import com.renlelio.pub.PictureUtil;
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

/**
 * 服务公司申请
 * 
 */
public class ApplyCompanyActivity extends MyActivity {
	/**
	 * Request code that tells onActivityResult the result came from the gallery picker rather than
	 * the camera.
	 */
	private final int SYS_INTENT_REQUEST = 0xff01;// 系统相册
	/**
	 * Request code for the camera capture, whose full-size image is written to a fixed file
	 * instead of being returned in the Intent.
	 */
	private final int CAMERA_INTENT_REQUEST = 0xff02;// 相机
	/**
	 * Last shrunk bitmap produced by showImgs, the same one shown in licenseImage and saved to
	 * photo.
	 */
	private Bitmap _bitmap;
	/**
	 * The saved license JPEG that is sent as the "license" upload. It stays null until a picture
	 * is saved, and submitting is refused while it is null.
	 */
	private File photo;//上传服务器的图片

	private EditText nameEdit;// 名称
	private EditText numEdit;// 人员数量
	private EditText serviceEdit;// 服务范围
	private EditText addrEdit;// 公司地址
	private EditText customEdit;// 联系人
	private EditText customTelEdit;// 联系人电话
	private ImageView licenseImage;
	/**
	 * Progress dialog shown while the application request is in flight, and dismissed on every
	 * response path.
	 */
	private FilletDialog dialog;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_apply_company);
		setBackButton();
		setMyTitle("服务公司申请");
	}

	@Override
	public void initModule() {
		dialog = Mdialog.createFilletDialog(this);

		nameEdit = (EditText) findViewById(R.id.apply_company_name_edit);
		numEdit = (EditText) findViewById(R.id.apply_company_skill_num_edit);
		serviceEdit = (EditText) findViewById(R.id.apply_company_service_range_edit);
		addrEdit = (EditText) findViewById(R.id.apply_company_addr_edit);
		customEdit = (EditText) findViewById(R.id.apply_company_custom_edit);
		customTelEdit = (EditText) findViewById(R.id.apply_company_custom_tel_edit);

		licenseImage = (ImageView) findViewById(R.id.apply_company_license_image);
		licenseImage.setOnClickListener(this);
		Button btn = (Button) findViewById(R.id.apply_company_btn);
		btn.setOnClickListener(this);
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
		case R.id.apply_company_license_image:
			showDialog();
			break;
		case R.id.apply_company_btn:
			String name;
			String num;
			String service;
			String addr;
			String custom;
			String tel;

			// Fields are checked in the order they are read, and the first empty one shows its
			// prompt and ends the click without submitting.
			Utils.stopTooMuchClick();
			name = nameEdit.getText().toString().trim();
			if (name.equals("")) {
				Utils.showShortToast(this, "请输入公司名称");
				break;
			}

			num = numEdit.getText().toString().trim();
			if (num.equals("")) {
				Utils.showShortToast(this, "请输入技术员人数");
				break;
			}

			service = serviceEdit.getText().toString().trim();
			if (service.equals("")) {
				Utils.showShortToast(this, "请输入服务范围");
				break;
			}

			custom = customEdit.getText().toString().trim();
			if (custom.equals("")) {
				Utils.showShortToast(this, "请输入联系人");
				break;
			}

			tel = customTelEdit.getText().toString().trim();
			if (tel.equals("")) {
				Utils.showShortToast(this, "请输入联系电话");
				break;
			}

			addr = addrEdit.getText().toString().trim();
			if (addr.equals("")) {
				Utils.showShortToast(this, "请输入公司地址");
				break;
			}
			
			// A license picture is required; photo is set only after a gallery or camera image has
			// been saved successfully.
			if (photo == null) {
				Utils.showShortToast(this, "请上传营业执照");
				break;
			}
			
			// The head count is sent to the server as an int, so its text is parsed here.
			applyCompany(name,Integer.parseInt(num),service,addr,custom,tel);
			
			break;
		}//END SWITCH
		super.onClick(v);
	}// END onClick
	
	public void showDialog() {
		// 自定义弹出框内容
		View v = getLayoutInflater().inflate(R.layout.dialog_photo_choose,
				null, false);
		// 自定义dialog
		final Dialog d = new Dialog(this, R.style.transparentFrameWindowStyle);
		// 向dialog添加弹出框内容
		d.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The three buttons are looked up through the dialog's window, which holds the layout
		// inflated above.
		Window w = d.getWindow();
		w.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams params = w.getAttributes();
		params.x = 0;
		// Moves the window down by the full display height, and the width is stretched to the
		// screen so the choices appear as a full-width sheet.
		params.y = getWindowManager().getDefaultDisplay().getHeight();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		d.onWindowAttributesChanged(params);
		// 触摸一侧消失
		d.setCanceledOnTouchOutside(true);
		// 显示dialog
		d.show();

		Button cancelBtn = (Button) w.findViewById(R.id.dialog_photo_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.cancel();
			}
		});

		// 从相册选取图片
		Button bt_select_photo = (Button) w
				.findViewById(R.id.dialog_photo_gallery_btn);
		bt_select_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				systemPhoto();
				// Each choice closes the dialog right after launching its Intent, so the sheet is
				// gone when the picker or camera returns.
				d.cancel();
			}
		});
		// 照相上传
		Button bt_select_camera = (Button) w
				.findViewById(R.id.dialog_photo_camera_btn);
		bt_select_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraPhoto();
				d.cancel();
			}
		});
	}// 显示对话框

	private void systemPhoto() {
		// Opens the system picker on the external image collection; the chosen content URI comes
		// back in onActivityResult under SYS_INTENT_REQUEST.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, SYS_INTENT_REQUEST);
	}

	private void cameraPhoto() {
		// 判断sdcard是否已安装，并可用
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The camera cannot be started without mounted external storage, because the shot is
			// saved to a file there.
			Toast.makeText(this, "SD卡不可用！", Toast.LENGTH_SHORT).show();
		} else {// 创建“调用相机”的Intent类
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 获取sd卡的根目录
			String mPath = Environment.getExternalStorageDirectory().getPath();
			File dirFile = new File(mPath + "/renlelio/");
			// 判断文件夹是否存在
			if (!dirFile.exists() && !dirFile.isDirectory()) {
				dirFile.mkdirs();
			}
			// 指定/renlelio/workupload.jpg文件的Uri，使相机将照片保存在此
			Uri imageUri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory() + "/renlelio/", "workupload.jpg")); 
			// EXTRA_OUTPUT makes the camera write its full image to this file. cameraCamera2 reads
			// the same path back, so the two paths must stay identical.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(cameraIntent, CAMERA_INTENT_REQUEST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery branch: data carries the picked image's URI, so a null Intent or a cancelled
		// pick is skipped.
		if (requestCode == SYS_INTENT_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
			Uri selectedImage = null;
			Bitmap bitmap = null;
			String imageFilePath = null;
			try {
				selectedImage = data.getData();
				// 从媒体数据库获取图片资源
				ContentResolver cr = this.getContentResolver();
				// Asks the media provider for the row behind the URI and reads its DATA column to
				// get a file path, which is then decoded in full.
				Cursor cursor = cr.query(selectedImage, null, null, null, null);
				cursor.moveToFirst();
				imageFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)); // 路径
				FileInputStream fis = new FileInputStream(imageFilePath);
				bitmap = BitmapFactory.decodeStream(fis);
				// The full-size bitmap goes to showImgs, which shrinks it, displays it and
				// replaces photo. The stream and cursor are closed afterwards.
				showImgs(bitmap, false, imageFilePath);

				fis.close();
				cursor.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (requestCode == CAMERA_INTENT_REQUEST
				&& resultCode == Activity.RESULT_OK) { // Camera
			// Camera branch ignores data, because the picture was written to the EXTRA_OUTPUT file
			// rather than returned in the Intent.
			cameraCamera2();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 图片太大的话压缩图片 */
	private Bitmap compressionBigBitmap(Bitmap bitmap, boolean isSysUp) {
		// Only bitmaps wider than 600 px are scaled, keeping the aspect ratio. For example,
		// 1200x900 gives a proportion of 0.5 and a 600x450 result, while a 500 px wide image is
		// returned unchanged.
		if (bitmap.getWidth() > 600) {
			// 比例
			float proportion = 600f / bitmap.getWidth();
			Matrix matrixs = new Matrix();
			if (!isSysUp) {
				// setRotate(0) resets the matrix to an identity transform before the scale is
				// added with postScale.
				matrixs.setRotate(0);
			}
			matrixs.postScale(proportion, proportion);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrixs, true);
		}
		return bitmap;
	}

	private void cameraCamera(Intent data) {// 照相完成后调用
		FileOutputStream fos = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		// The file name is built from the current time down to milliseconds, giving a new .jpg
		// each time instead of overwriting.
		String filename = (formatter.format(System.currentTimeMillis()) + ".jpg");
		// Reads the small bitmap the camera puts in the "data" extra when no output file was
		// requested.
		Bitmap bitmap = (Bitmap) data.getExtras().get("data");

		// 获取sd卡的根目录
		String mPath = Environment.getExternalStorageDirectory().getPath();
		File dirFile = new File(mPath + "/renlelio/");
		// 判断文件夹是否存在
		if (!dirFile.exists() && !dirFile.isDirectory()) {
			dirFile.mkdirs();
		}
		String path = dirFile.getPath() + "/" + filename;
		try {
			fos = new FileOutputStream(path);
			// Writes the bitmap as a JPEG at quality 100. If the file cannot be opened the method
			// returns and nothing is shown, but the finally block still runs first.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// 文件未能创建时不显示图片
			return;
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
		showImgs(bitmap, true, path);
	}

	private void cameraCamera2() {
		// 指定文件
		String path = Environment.getExternalStorageDirectory()
				+ "/renlelio/workupload.jpg";
		// 读取图片旋转角度
		int degree = PictureUtil.readPictureDegree(path);
		// Decodes the full-size photo the camera saved at the EXTRA_OUTPUT path, then rotates it
		// by the angle read from that file.
		Bitmap camorabitmap = BitmapFactory.decodeFile(path);
		// 旋转bitmap
		Bitmap newbitmap = PictureUtil.rotaingImageView(degree, camorabitmap);
		// When the rotated bitmap is null, nothing is displayed and photo keeps its earlier value.
		if (newbitmap != null) {
			// 计算图片缩放倍数
			int multiple = PictureUtil.reckonThumbnail(newbitmap.getWidth(),
					newbitmap.getHeight(), 480, 800);
			// 压缩图片
			Bitmap bitmap = PictureUtil.PicZoom(newbitmap,
					newbitmap.getWidth() / multiple, newbitmap.getHeight()
							/ multiple);
			licenseImage.setImageBitmap(bitmap);
			photo = saveBitmapFile(bitmap);
		}
	}

	private void cameraCamera3() {
		// 指定文件
		String path = Environment.getExternalStorageDirectory()
				+ "/renlelio/workupload.jpg";
		// Loads a reduced bitmap straight from the camera's output file with PictureUtil, then
		// displays and saves it like the other paths.
		Bitmap newbitmap = PictureUtil.getSmallBitmap(path);
		licenseImage.setImageBitmap(newbitmap);
		photo = saveBitmapFile(newbitmap);
	}

	private void showImgs(Bitmap bitmap, boolean isSysUp, String path) {
		// 计算图片缩放倍数
		int multiple = PictureUtil.reckonThumbnail(bitmap.getWidth(),
				bitmap.getHeight(), 480, 800);
		// 压缩图片
		_bitmap = PictureUtil.PicZoom(bitmap, bitmap.getWidth() / multiple,
				bitmap.getHeight() / multiple);

		licenseImage.setImageBitmap(_bitmap);
		photo = saveBitmapFile(_bitmap);
	}

	public File saveBitmapFile(Bitmap bitmap) {
		// Every save goes to the same license.jpg in internal storage, so only the most recent
		// picture is kept and uploaded.
		String path = getFilesDir() + "/license.jpg";
		File file = new File(path);// 将要保存图片的路径
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On a write error null is returned, which clears photo and makes the next submit ask
			// for the license again.
			return null;
		}
		return file;
	}
	
	private void applyCompany(String name, int num, String service, String addr, String custom, String tel) {
		// Shown before the request starts, and dismissed by the file error path and by every
		// response callback below.
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.service-host.example/apply/apply_company";
		SharedPreferences preferences = getSharedPreferences("accountImf",MODE_PRIVATE);
		// User id saved in the "accountImf" preferences. If no id was stored it is sent as 0.
		int id = preferences.getInt("id", 0);
		RequestParams params = new RequestParams();
		params.put("user_id", id);
		params.put("company_name", name);
		params.put("skill_num", num);
		params.put("service_range",service);
		params.put("custom", custom);
		params.put("custom_tel", tel);
		params.put("addr", addr);
		
		try {
			// Attaching a File throws FileNotFoundException when it is missing, so the request is
			// abandoned and the user is asked to pick the image again.
			params.put("license", photo);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			dialog.dismiss();
			Utils.showShortToast(getApplicationContext(), "图片已不存在，请重新选择");
			return;
		}

		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					
					// A "status" of "1" means success: its "info" text is shown and RESULT_OK is
					// set before closing. Any other status shows "info" and keeps the form open
					// for another try.
					if (json.getString("status").equals("1")) {
						//申请成功
						dialog.dismiss();
						Utils.showShortToast(getApplicationContext(), json.getString("info"));
						setResult(RESULT_OK);
						finish();
					} else {
						dialog.dismiss();
						Utils.showShortToast(getApplicationContext(), json.getString("info"));
					}
				} catch (JSONException e) {
					// Thrown when the body is not JSON or lacks "status" or "info", and reported
					// as a data error instead of a network error.
					dialog.dismiss();
					Utils.showDataErrorToast(getApplicationContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				dialog.dismiss();
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}
	

}
