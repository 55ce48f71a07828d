/*
 * Collects four images for a skill application (a half-length work photo, the front and back of an
 * ID card, and a skill certificate) and uploads them with the form fields carried by the launching
 * Intent. Tapping an image slot opens a bottom sheet offering the gallery or the camera, and each
 * choice uses its own request code. onActivityResult maps that code back to a slot, scales the
 * image down, shows it in the slot and stores a JPEG copy in the photo array. The submit button
 * posts only when all four array entries are set. A server status of "1" returns RESULT_OK and
 * closes the screen.
 */
package com.renlelio.my;

import android.app.Dialog;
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

/**
 * 申请技能的图片界面
 * 
 */
public class ApplySkillPicActivity extends MyActivity {
	private ImageView workImage;
	private ImageView idcardImage;
	private ImageView idcard2Image;
	private ImageView certImage;

	/**
	 * Slot order is 0 work photo, 1 ID card front, 2 ID card back, 3 certificate; an entry is set
	 * by saveBitmapFile and becomes null again if that save throws, which blocks submission.
	 */
	private File[] photo = new File[4];
	/**
	 * Progress dialog built on the first submit and re-shown on later ones.
	 */
	private FilletDialog dialog;
	/**
	 * Holds the last scaled gallery image; only showImgs writes it.
	 */
	private Bitmap _bitmap;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_apply_skill_pic);
	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("上传证件");

		workImage = (ImageView) findViewById(R.id.apply_skill_pic_work_image);
		workImage.setOnClickListener(this);
		idcardImage = (ImageView) findViewById(R.id.apply_skill_pic_idcard_image);
		idcardImage.setOnClickListener(this);
		idcard2Image = (ImageView) findViewById(R.id.apply_skill_pic_idcard2_image);
		idcard2Image.setOnClickListener(this);
		certImage = (ImageView) findViewById(R.id.apply_skill_pic_cert_image);
		certImage.setOnClickListener(this);

		Button btn = (Button) findViewById(R.id.apply_skill_pic_btn);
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
		// Each slot passes a gallery code and a camera code as strings, which are later parsed
		// with Integer.parseInt and must match the integer cases in onActivityResult; the work
		// slot, for example, uses 111 for the gallery and 222 for the camera.
		switch (v.getId()) {
		case R.id.apply_skill_pic_work_image:
			showDialog("111", "222");
			break;
		case R.id.apply_skill_pic_idcard_image:
			showDialog("333", "444");
			break;
		case R.id.apply_skill_pic_idcard2_image:
			showDialog("555", "666");
			break;
		case R.id.apply_skill_pic_cert_image:
			showDialog("777", "888");
			break;
		case R.id.apply_skill_pic_btn:
			// The slots are checked in array order, so only the first missing image is reported
			// per tap.
			if (photo[0] == null) {
				Utils.showShortToast(this, "请上传半身免冠工作照");
			} else if (photo[1] == null) {
				Utils.showShortToast(this, "请上传身份证正面");
			} else if (photo[2] == null) {
				Utils.showShortToast(this, "请上传身份证反面");
			} else if (photo[3] == null) {
				Utils.showShortToast(this, "请上传技能证书");
			} else {
				applySkill();
			}
			break;
		}
		// The base handler runs for every click, including the ones handled above.
		super.onClick(v);
	}

	/**
	 * A new dialog is built on every call; the two codes are only captured by the option listeners
	 * and handed on to systemPhoto or cameraPhoto.
	 */
	public void showDialog(final String galleryRequestCode, final String cameraRequestCode) {
		final Dialog dialog;

		View view = getLayoutInflater().inflate(R.layout.dialog_photo_choose,
				null);
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Button cancelBtn = (Button) window
				.findViewById(R.id.dialog_photo_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each of the three options cancels the sheet, and the two picture options first
				// start their activity.
				dialog.cancel();
			}
		});
		Button camera_phone = (Button) window
				.findViewById(R.id.dialog_photo_gallery_btn);
		camera_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

	private void systemPhoto(String requestCode) {
		// ACTION_PICK on the external image collection returns the chosen item's Uri in the result
		// Intent's data.
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, Integer.parseInt(requestCode));
	}

	private void cameraPhoto(String requestCode) {
		/*
		 * 下面这句指定调用相机拍照后的照片存储的路径
		 */
		String status = Environment.getExternalStorageState();
		// The camera is launched only when external storage is mounted; otherwise a toast is shown
		// and no result will arrive.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			String fileDir = Environment.getExternalStorageDirectory().getPath();
			// Creates the renlelio directory first so the camera has a place to write its output
			// file.
			File f = new File(fileDir + "/renlelio/");
			if (!f.exists() && !f.isDirectory()) {
				f.mkdirs();
			}
			// Every capture, for any slot, writes to the same workupload.jpg; cameraCamera reads
			// that path back as soon as the result arrives, and the next capture overwrites it.
			Uri imageUri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory()
					+ "/renlelio/"
					+ "workupload" + ".jpg"));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, Integer.parseInt(requestCode));
		} else {
			Toast.makeText(this, "SD卡不可用！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip the slot logic, so the slot keeps its previous image.
		if (resultCode == RESULT_OK) {
			Bitmap bitmap;
			switch (requestCode) {
			// Gallery result: the Uri is queried for its DATA column to get a file path, and the
			// full image is decoded from that file and handed to showImgs for the work slot.
			case 111:
				// 系统图库
				try {
					Uri uri = data.getData();
					Cursor cursor = getContentResolver().query(uri, null, null,
							null, null);
					cursor.moveToFirst();
					String imageFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					FileInputStream fis = new FileInputStream(imageFilePath);
					bitmap = BitmapFactory.decodeStream(fis);
					showImgs("work", bitmap, false, imageFilePath);
					// The stream is closed only after showImgs returns; by then the bitmap is
					// fully decoded in memory.
					fis.close();
					cursor.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 222:
				cameraCamera("work");
				break;
			// Same gallery steps as above, for the ID card front slot.
			case 333:
				// 系统图库
				try {
					Uri uri = data.getData();
					Cursor cursor = getContentResolver().query(uri, null, null,
							null, null);
					cursor.moveToFirst();
					String imageFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					FileInputStream fis = new FileInputStream(imageFilePath);
					bitmap = BitmapFactory.decodeStream(fis);
					showImgs("idcard", bitmap, false, imageFilePath);
					fis.close();
					cursor.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 444:
				cameraCamera("idcard");
				break;
			// Same gallery steps, for the ID card back slot.
			case 555:
				// 系统图库
				try {
					Uri uri = data.getData();
					Cursor cursor = getContentResolver().query(uri, null, null,
							null, null);
					cursor.moveToFirst();
					String imageFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					FileInputStream fis = new FileInputStream(imageFilePath);
					bitmap = BitmapFactory.decodeStream(fis);
					showImgs("idcard2", bitmap, false, imageFilePath);
					fis.close();
					cursor.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 666:
				cameraCamera("idcard2");
				break;
			// Same gallery steps, for the certificate slot.
			case 777:
				// 系统图库
				try {
					Uri uri = data.getData();
					Cursor cursor = getContentResolver().query(uri, null, null,
							null, null);
					cursor.moveToFirst();
					String imageFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					FileInputStream fis = new FileInputStream(imageFilePath);
					bitmap = BitmapFactory.decodeStream(fis);
					showImgs("cert", bitmap, false, imageFilePath);
					fis.close();
					cursor.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 888:
				cameraCamera("cert");
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the shared capture file, rotates it by the angle PictureUtil.readPictureDegree
	 * reports, then scales and stores it like a gallery image; if rotation yields null, no slot
	 * changes.
	 */
	private void cameraCamera(String flag) {
		String filePath = Environment.getExternalStorageDirectory()
				+ "/renlelio/workupload.jpg";
		int degree = PictureUtil.readPictureDegree(filePath);
		Bitmap camorabitmap = BitmapFactory.decodeFile(filePath);
		Bitmap newbitmap = PictureUtil.rotaingImageView(degree, camorabitmap);
		if (newbitmap != null) {
			// reckonThumbnail is given 480×800 bounds and its integer result divides both sides; a
			// divisor of 3, for instance, turns 1440×2400 into 480×800.
			int scale = PictureUtil.reckonThumbnail(newbitmap.getWidth(),
					newbitmap.getHeight(), 480, 800);
			Bitmap bitmap = PictureUtil.PicZoom(newbitmap, newbitmap.getWidth()
					/ scale, newbitmap.getHeight() / scale);
			// The flag picks both the ImageView and the array index, and it also becomes the saved
			// file's name.
			if (flag.equals("work")) {
				workImage.setImageBitmap(bitmap);
				photo[0] = saveBitmapFile(flag, bitmap);
			} else if (flag.equals("idcard")) {
				idcardImage.setImageBitmap(bitmap);
				photo[1] = saveBitmapFile(flag, bitmap);
			} else if (flag.equals("idcard2")) {
				idcard2Image.setImageBitmap(bitmap);
				photo[2] = saveBitmapFile(flag, bitmap);
			} else if (flag.equals("cert")) {
				certImage.setImageBitmap(bitmap);
				photo[3] = saveBitmapFile(flag, bitmap);
			}
		}
	}

	private void showImgs(String flag, Bitmap bitmap, boolean isSysUp,
			String filePath) {
		// Uses the same 480×800 thumbnail divisor as the camera path, so both sources end up with
		// the same size limits.
		int scale = PictureUtil.reckonThumbnail(bitmap.getWidth(),
				bitmap.getHeight(), 480, 800);
		_bitmap = PictureUtil.PicZoom(bitmap, bitmap.getWidth() / scale,
				bitmap.getHeight() / scale);
		if (flag.equals("work")) {
			workImage.setImageBitmap(_bitmap);
			photo[0] = saveBitmapFile(flag, _bitmap);
		} else if (flag.equals("idcard")) {
			idcardImage.setImageBitmap(_bitmap);
			photo[1] = saveBitmapFile(flag, _bitmap);
		} else if (flag.equals("idcard2")) {
			idcard2Image.setImageBitmap(_bitmap);
			photo[2] = saveBitmapFile(flag, _bitmap);
		} else if (flag.equals("cert")) {
			certImage.setImageBitmap(_bitmap);
			photo[3] = saveBitmapFile(flag, _bitmap);
		}
	}

	public File saveBitmapFile(String filename, Bitmap bitmap) {
		// Stored in the app's internal files directory under the slot flag, e.g. "idcard" becomes
		// idcard.jpg, so a new pick for a slot replaces that slot's earlier file.
		String path = getFilesDir() + "/" + filename + ".jpg";
		File outputImage = new File(path);
		try {
			// Any earlier file for this slot is deleted before an empty one is created.
			if (outputImage.exists()) {
				outputImage.delete();
			}
			outputImage.createNewFile();
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(outputImage));
			// Quality 100 keeps the scaled bitmap at full JPEG quality; the file is what gets
			// uploaded.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return null;
		}
		return outputImage;
	}

	private void applySkill() {
		// The first call builds the dialog; later calls show the same instance again.
		if (dialog == null) {
			dialog = Mdialog.createFilletDialog(this);
		} else {
			dialog.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.service.example/apply/apply_skill";
		SharedPreferences preferences = getSharedPreferences("accountImf", MODE_PRIVATE);
		// The user id comes from the accountImf preferences, and 0 is sent when none is stored.
		int id = preferences.getInt("id", 0);
		RequestParams params = new RequestParams();
		params.put("user_id", id);
		// Form values come from the launching Intent; missing int extras are sent as 0 and missing
		// string extras as null.
		params.put("sex", getIntent().getIntExtra("sex", 0));
		params.put("skill_level", getIntent().getIntExtra("skill_level", 0));
		params.put("name", getIntent().getStringExtra("name"));
		params.put("idcard", getIntent().getStringExtra("idcard"));
		params.put("urgent_name", getIntent().getStringExtra("urgent_name"));
		params.put("urgent_tel", getIntent().getStringExtra("urgent_tel"));
		params.put("live_addr", getIntent().getStringExtra("live_addr"));
		params.put("allow_time", getIntent().getStringExtra("allow_time"));
		params.put("allow_addr", getIntent().getStringExtra("allow_addr"));
		params.put("education", getIntent().getStringExtra("education"));
		params.put("major", getIntent().getStringExtra("major"));
		params.put("skill", getIntent().getStringExtra("skill"));
		// RequestParams throws FileNotFoundException for a missing file; the dialog is then
		// closed, the user is asked to pick again, and nothing is posted.
		try {
			params.put("img", photo[0]);
			params.put("idcard_front", photo[1]);
			params.put("idcard_back", photo[2]);
			params.put("skill_cert", photo[3]);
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
				dialog.dismiss();
				try {
					JSONObject json = new JSONObject(responseString);
					// Only status "1" sets RESULT_OK and finishes; any other status shows the
					// server's info text and keeps the screen open, and an unparsable body shows
					// the data-error toast.
					if (json.getString("status").equals("1")) {
						Utils.showShortToast(getApplicationContext(),
								json.getString("info"));
						setResult(RESULT_OK);
						finish();
					} else {
						Utils.showShortToast(getApplicationContext(),
								json.getString("info"));
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// On network failure the dialog closes and the selected images stay in place for
				// another try.
				dialog.dismiss();
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}
}
