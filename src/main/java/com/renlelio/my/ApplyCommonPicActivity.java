/*
 * Collects three photos (a work portrait, the ID card front and the ID card back) from the gallery
 * or camera, shrinks each one, saves it as a JPEG in app-private storage and uploads all three
 * with form fields taken from the launching intent. Tapping an image opens a chooser whose buttons
 * start a gallery or camera activity with one of a pair of request codes. onActivityResult sends
 * gallery results to showImgs and camera results to cameraCamera; both show the scaled bitmap and
 * fill a photo slot. The submit button calls applyCommon only when all three slots are filled.
 */
package com.renlelio.my;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyCommonPicActivity extends MyActivity{
	
	
	/**
	 * Photo slots: index 0 is the work photo, 1 the ID front and 2 the ID back. A slot is null
	 * until a picture is saved, and saveBitmapFile returns null on failure, so a failed save keeps
	 * submit blocked.
	 */
	private  File photo[]=new File[3];
	private ImageView workImage,idcardImage,idcard2Image;
	/**
	 * Holds the last scaled bitmap from the gallery path; the camera path uses a local variable
	 * instead.
	 */
	private Bitmap _bitmap;
	/**
	 * Progress dialog shown during the upload. It is a different object from the chooser Dialog
	 * built in showDialog.
	 */
	private FilletDialog dialog;
	
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_apply_common_pic);
	}

	@Override
	public void initModule() {
		this.setBackButton();
		this.setMyTitle("上传证件");
		dialog = Mdialog.createFilletDialog(this);
		
		workImage=(ImageView) this.findViewById(R.id.apply_common_pic_work_image);
		// The activity itself is the listener, so taps on all three images and the button arrive
		// in onClick below.
		workImage.setOnClickListener(this);
		idcardImage=(ImageView) this.findViewById(R.id.apply_common_pic_idcard_image);
		idcardImage.setOnClickListener(this);
		idcard2Image=(ImageView) this.findViewById(R.id.apply_common_pic_idcard2_image);
		idcard2Image.setOnClickListener(this);
		Button btn=(Button) this.findViewById(R.id.apply_common_pic_btn);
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
		// Each image maps to a pair of request codes: the first is used for the gallery and the
		// second for the camera. They are parsed to 11 through 66 and matched again in
		// onActivityResult.
		switch(v.getId()){
		case R.id.apply_common_pic_work_image:
			showDialog("11", "22");
			break;
		case R.id. apply_common_pic_idcard_image:
			showDialog("33", "44");
			break;
		case R.id. apply_common_pic_idcard2_image:
			showDialog("55", "66");
			break;
		case R.id.apply_common_pic_btn:
			// The slots are checked in order 0, 1, 2, so the toast always names the first missing
			// photo.
			if(photo[0]==null){
				Utils.showShortToast(this, "请上传半身免冠工作照");
			}else if(photo[1]==null){
				Utils.showShortToast(this, "请上传身份证正面");
			}else if(photo[2]==null){
				Utils.showShortToast(this, "请上传身份证反面");
			}else{
				applyCommon();
			}
			break;
		}
		// Every click, handled here or not, is also passed on to the superclass after the local
		// handling.
		super.onClick(v);
	}
	
	/**
	 * 图像操作对话框
	 * 
	 * @param galleryRequestCode
	 *            系统图库请求码
	 * @param cameraRequestCode
	 *            系统相机请求码
	 */
	public void showDialog(String galleryRequestCode,String cameraRequestCode) {
		View view = getLayoutInflater().inflate(R.layout.dialog_photo_choose,
				null);
		
		// This local dialog shadows the field, so the button listeners below cancel the chooser
		// and never the upload progress dialog.
		final Dialog dialog = new Dialog(this,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();
		// 设置窗口弹出动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = WindowManager.LayoutParams.FILL_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Button cancelBtn = (Button) window
				.findViewById(R.id.dialog_photo_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button camera_phone = (Button) window
				.findViewById(R.id.dialog_photo_gallery_btn);
		camera_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chooser is cancelled right after starting the picker; the result comes back
				// later through onActivityResult.
				systemPhoto(galleryRequestCode);
				dialog.cancel();
			}
		});
		Button camera_camera = (Button) window
				.findViewById(R.id.dialog_photo_camera_btn);
		camera_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraPhoto(cameraRequestCode);
				dialog.cancel();
			}
		});
	}

	
	// 打开相册，提供请求的requestCode
	private void systemPhoto(String requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The string code becomes the int request code, for example "33" becomes 33, which
		// onActivityResult maps to the ID-front gallery case.
		startActivityForResult(intent, Integer.parseInt(requestCode));
	}

	// 调用相机，自动保存为workupload.jpg,并提供请求的requestCode
	private void cameraPhoto(String requestCode) {
		// The camera starts only when external storage is mounted; otherwise a toast is shown and
		// the slot stays as it was.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String SD_PATH=Environment.getExternalStorageDirectory().getPath();
			File file = new File(SD_PATH+"/renlelio/");
			if (!file.exists() && !file.isDirectory()) {
				file.mkdirs();
			}
			// Every capture is written to the same workupload.jpg via EXTRA_OUTPUT, so each new
			// shot overwrites the last one. cameraCamera reads this fixed path instead of the
			// returned intent.
			Uri imageUri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory()
					+ "/renlelio/", "workupload.jpg"));
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(cameraIntent, Integer.parseInt(requestCode));
		} else {
			Toast.makeText(this, "SD卡不可用！", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip every case, and the superclass is still called at the
		// end.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Gallery case: the returned content URI is queried for its DATA column to get a file
			// path, which is then decoded. Cases 33 and 55 repeat this and differ only in the
			// flag.
			case 11:
				try {
					Uri mImageCaptureUri = data.getData();
					ContentResolver resolver = getContentResolver();
					Cursor cursor = resolver.query(mImageCaptureUri, null,
							null, null, null);
					// Only the first row is read, since a single picked image yields one row.
					cursor.moveToFirst();
					String imageFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					FileInputStream fis = new FileInputStream(imageFilePath);
					Bitmap bitmap = BitmapFactory.decodeStream(fis);
					showImgs("work",bitmap, false, imageFilePath);
					fis.close();
					cursor.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
					
			// Camera cases ignore the data intent because the image is already at the fixed output
			// path.
			case 22:
				cameraCamera("work");
				break;
			case 33:
				try {
					Uri mImageCaptureUri = data.getData();
					ContentResolver resolver = getContentResolver();
					Cursor cursor = resolver.query(mImageCaptureUri, null,
							null, null, null);
					cursor.moveToFirst();
					String imageFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					FileInputStream fis = new FileInputStream(imageFilePath);
					Bitmap bitmap = BitmapFactory.decodeStream(fis);
					showImgs("idcard",bitmap, false, imageFilePath);
					fis.close();
					cursor.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
					
			case 44:
				cameraCamera("idcard");
				break;
				
			case 55:
				try {
					Uri mImageCaptureUri = data.getData();
					ContentResolver resolver = getContentResolver();
					Cursor cursor = resolver.query(mImageCaptureUri, null,
							null, null, null);
					cursor.moveToFirst();
					String imageFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					FileInputStream fis = new FileInputStream(imageFilePath);
					Bitmap bitmap = BitmapFactory.decodeStream(fis);
					showImgs("idcard2",bitmap, false, imageFilePath);
					fis.close();
					cursor.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
					
			case 66:
				cameraCamera("idcard2");
				break;
					
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * 相机大图显示
	 * 
	 * */
	private void cameraCamera(String flag) {
		// This must match the path and file name that cameraPhoto passes as EXTRA_OUTPUT.
		String filePath = Environment.getExternalStorageDirectory()
				+ "/renlelio/workupload.jpg";
		//旋转并压缩图片
		int degree = PictureUtil.readPictureDegree(filePath);
		// Decodes the full-size capture, which is then rotated by the degree read from the same
		// file before scaling.
		Bitmap camorabitmap = BitmapFactory.decodeFile(filePath);
		Bitmap newbitmap = PictureUtil.rotaingImageView(degree, camorabitmap);
		// If rotation yields null, nothing is shown and no slot changes.
		if (newbitmap != null) {
			// The dimensions are divided by scale using integer division; for example, scale 3
			// turns a 1440x2400 bitmap into 480x800.
			int scale=PictureUtil.reckonThumbnail(newbitmap.getWidth(), newbitmap.getHeight(), 480,
					800);
			Bitmap bitmap = PictureUtil.PicZoom(newbitmap,
					(newbitmap.getWidth() / scale),
					(newbitmap.getHeight() / scale));
			// The flag selects both the ImageView and the photo slot. Any other flag scales the
			// bitmap but neither shows nor saves it.
			if (flag.equals("work")) {
				workImage.setImageBitmap(bitmap);
				photo[0] = saveBitmapFile(flag, bitmap);
			} else if (flag.equals("idcard")) {
				idcardImage.setImageBitmap(bitmap);
				photo[1] = saveBitmapFile(flag, bitmap);
			}else if (flag.equals("idcard2")) {
				idcard2Image.setImageBitmap(bitmap);
				photo[2] = saveBitmapFile(flag, bitmap);
			}
		}
	}

	/**
	 * 本地图片显示
	 * 
	 * */
	private void showImgs(String flag, Bitmap bitmap, boolean isSysUp,
			String filePath) {
			//压缩图片
			int scale=PictureUtil.reckonThumbnail(bitmap.getWidth(), bitmap.getHeight(), 480,
					800);
			// The scaling here uses the same integer division by scale as the camera path.
			_bitmap = PictureUtil.PicZoom(bitmap,
					(bitmap.getWidth() / scale),
					(bitmap.getHeight() / scale));
			// The flag-to-slot mapping must stay the same as in cameraCamera: "work" is 0,
			// "idcard" is 1 and "idcard2" is 2.
			if (flag.equals("work")) {
				workImage.setImageBitmap(_bitmap);
				photo[0] = saveBitmapFile(flag, _bitmap);
			} else if (flag.equals("idcard")) {
				idcardImage.setImageBitmap(_bitmap);
				photo[1] = saveBitmapFile(flag, _bitmap);
			}else if (flag.equals("idcard2")) {
				idcard2Image.setImageBitmap(_bitmap);
				photo[2] = saveBitmapFile(flag, _bitmap);
			}
	}
	
	/**
	 * Writes the bitmap to the app's internal files directory as the flag name plus ".jpg", for
	 * example "idcard" becomes idcard.jpg. Any existing file is deleted first so a new pick
	 * replaces it. The JPEG is written at quality 100. Returns null on IOException.
	 */
	public File saveBitmapFile(String filename, Bitmap bitmap) {
		String path = getFilesDir() + "/" + filename + ".jpg";
		File outputImage = new File(path);
		try {
			if (outputImage.exists()) {
				outputImage.delete();
			}
			outputImage.createNewFile();
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(outputImage));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return outputImage;
	}
	
	/**
	 * The progress dialog is shown first and dismissed on every exit: a missing file, success with
	 * either status, unparseable JSON and network failure.
	 */
	private void applyCommon() {
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = "https://api.appserver.example/apply/apply_common";
		SharedPreferences perf = getSharedPreferences("accountImf",
				MODE_PRIVATE);
		// The user id comes from the "accountImf" preferences and is 0 when absent.
		int id = perf.getInt("id", 0);

		RequestParams params = new RequestParams();
		params.put("user_id", id);
		// The form fields come from the extras of the launching intent; sex defaults to 0, and a
		// missing string extra yields null.
		params.put("sex", getIntent().getIntExtra("sex",0));
		params.put("name", getIntent().getStringExtra("name"));
		params.put("idcard", getIntent().getStringExtra("idcard"));
		params.put("urgent_name", getIntent().getStringExtra("urgent_name"));
		params.put("urgent_tel", getIntent().getStringExtra("urgent_tel"));
		params.put("live_addr", getIntent().getStringExtra("live_addr"));
		params.put("allow_time", getIntent().getStringExtra("allow_time"));
		params.put("allow_addr", getIntent().getStringExtra("allow_addr"));
		params.put("education", getIntent().getStringExtra("education"));
		params.put("major", getIntent().getStringExtra("major"));
		try {
			// Adding a File can throw FileNotFoundException if a saved image has been removed
			// since it was picked. The upload then aborts and the user is told to pick again.
			params.put("img", photo[0]);
			params.put("idcard_front", photo[1]);
			params.put("idcard_back", photo[2]);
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
					// Status "1" means the application was accepted: the server's info is shown,
					// RESULT_OK is set and the screen closes. Any other status shows info and
					// stays open so the user can resubmit.
					if (json.getString("status").equals("1")) {
						dialog.dismiss();
						Utils.showShortToast(getApplicationContext(),
								json.getString("info"));
						setResult(RESULT_OK);
						finish();
					} else {
						dialog.dismiss();
						Utils.showShortToast(getApplicationContext(),
								json.getString("info"));
					}
				} catch (JSONException e) {
					dialog.dismiss();
					Utils.showDataErrorToast(getApplicationContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Non-2xx responses and connection errors both land here.
				dialog.dismiss();
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}
}
