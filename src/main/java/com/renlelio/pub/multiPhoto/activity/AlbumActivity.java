/*
 * Grid for picking several device images, with the selection kept in the shared
 * Bimp.tempSelectBitmap list and capped at maxImgSize. initData loads the buckets through
 * AlbumHelper, flattens them into dataList and builds the adapter. setSpecialListener, which the
 * base class runs afterwards, handles the toggles and keeps the "完成(n/max)" label current. The
 * done and cancel buttons resend the launching intent to the screen chosen by its "type" extra;
 * preview opens GalleryActivity and the 相册 button opens ImageFileActivity. A
 * "data.broadcast.action" broadcast redraws the grid.
 */
package com.renlelio.pub.multiPhoto.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renlelio.R;
import com.renlelio.home.MoneyActivity;
import com.renlelio.home.ServiceActivity;
import com.renlelio.order.MyOrderDetailActivity;
import com.renlelio.pub.Mconfig;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.MyActivity;
import com.renlelio.pub.multiPhoto.adapter.AlbumGridViewAdapter;
import com.renlelio.pub.multiPhoto.utils.AlbumHelper;
import com.renlelio.pub.multiPhoto.utils.Bimp;
import com.renlelio.pub.multiPhoto.utils.ImageBucket;
import com.renlelio.pub.multiPhoto.utils.ImageItem;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * 项目名称：RENLELIO_SERVER_MOBILE 
 * 类名称：AlbumActivity 
 * 类描述：照片选择的Activity界面 
 * 
********************************************************************************/
public class AlbumActivity extends MyActivity {
	private GridView gridView;
	private AlbumGridViewAdapter gridImageAdapter;
	// 完成按钮
	private Button okButton;
	// 返回按钮
	private Button backBtn;
	// 预览按钮
	private Button previewBtn;
	// 相册按钮
	private Button photoBtn;
	private Context mContext;
	private ArrayList<ImageItem> dataList;
	private AlbumHelper helper;
	/**
	 * Filled in initData; being public static lets other classes read the bucket list without a
	 * reference to this activity.
	 */
	public static List<ImageBucket> contentList;
	private Intent intent;
	/**
	 * Loaded once from the loading_fail drawable in onCreate and kept static, so it is reachable
	 * without an activity reference.
	 */
	public static Bitmap bitmap;
	private TextView tv;

	@Override
	public void onCreate() {
		setContentView(R.layout.multiphoto_activity_album);
		mContext = this;

		IntentFilter filter = new IntentFilter("data.broadcast.action");
		// Any broadcast with this action triggers notifyDataSetChanged; it is unregistered in
		// onDestroy.
		registerReceiver(broadcastReceiver, filter);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_fail);
	}

	@Override
	public void initModule() {

	}

	@Override
	public void initData() {
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// All buckets, or only the folder picked in ImageFileActivity, are flattened into one list,
		// so grid positions index dataList directly.
		contentList = helper.getImagesBucketList(false);

		dataList = new ArrayList<ImageItem>();
		String folder = getIntent().getStringExtra("folder");
		for (int i = 0; i < contentList.size(); i++) {
			// With folder "Camera" and buckets Camera and Screenshots, only Camera's images land
			// in dataList.
			if (folder == null || folder.equals(contentList.get(i).bucketName)) {
				dataList.addAll(contentList.get(i).imageList);
			}
		}

		backBtn = (Button) findViewById(R.id.title_back_btn);
		photoBtn = (Button) findViewById(R.id.title_right_btn);
		photoBtn.setText("相册");
		photoBtn.setTextColor(getResources().getColor(R.color.b_green));
		// The back button runs CancelListener, which goes back to the caller without finishing
		// this activity.
		backBtn.setOnClickListener(new CancelListener());
		// This is AlbumActivity's own private BackListener, which shadows the base class's one, so
		// the button opens the folder list instead of finishing.
		photoBtn.setOnClickListener(new BackListener());
		previewBtn = (Button) findViewById(R.id.preview_btn);
		previewBtn.setOnClickListener(new PreviewListener());
		intent = getIntent();
		intent.getExtras();
		gridView = (GridView) findViewById(R.id.myGrid);
		// The adapter gets the shared selection list, so images chosen on earlier visits show as
		// checked.
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList, Bimp.tempSelectBitmap);
		gridView.setAdapter(gridImageAdapter);
		tv = (TextView) findViewById(R.id.myText);
		gridView.setEmptyView(tv);

		okButton = (Button) findViewById(R.id.ok_button);
		// With 2 images selected the label reads "完成(2/4)".
		okButton.setText("完成(" + Bimp.tempSelectBitmap.size() + "/"+maxImgSize+")");
	}

	@Override
	protected void onResume() {
		// The shared selection may have changed while this screen was not in front, so the grid is
		// redrawn against it.
		gridImageAdapter.dataChange(Bimp.tempSelectBitmap);
		super.onResume();
	}

	@Override
	public void setSpecialListener() {
		gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
			public void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt) {
				// Once the cap is reached, every toggle is reverted to unchecked. A tapped item
				// that was already selected is still removed, so deselecting works at the cap; any
				// other item only gets the toast. At 4 selected, a fifth tap leaves 4, while
				// tapping a chosen one leaves 3.
				if (Bimp.tempSelectBitmap.size() >= maxImgSize) {
					toggleButton.setChecked(false);
					chooseBt.setVisibility(View.GONE);
					if (!removeOneData(dataList.get(position))) {
						Utils.showShortToast(getApplicationContext(),"超出可选图片张数");
					}
					return;
				}

				if (isChecked) {
					chooseBt.setVisibility(View.VISIBLE);
					Bimp.tempSelectBitmap.add(dataList.get(position));
					okButton.setText("完成(" + Bimp.tempSelectBitmap.size() + "/"+maxImgSize+")");
				} else {
					Bimp.tempSelectBitmap.remove(dataList.get(position));
					chooseBt.setVisibility(View.GONE);
					okButton.setText("完成(" + Bimp.tempSelectBitmap.size() + "/"+maxImgSize+")");
				}
				isShowOkBt();
			}
		});

		okButton.setOnClickListener(new AlbumSendListener());

	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			gridImageAdapter.notifyDataSetChanged();
		}
	};

	private boolean removeOneData(ImageItem imageItem) {
		if (Bimp.tempSelectBitmap.contains(imageItem)) {
			Bimp.tempSelectBitmap.remove(imageItem);
			okButton.setText("完成(" + Bimp.tempSelectBitmap.size() + "/"+maxImgSize+")");
			return true;
		}
		return false;
	}

	public void isShowOkBt() {
		// The label is rewritten either way; preview and done can only be clicked while at least
		// one image is selected.
		if (Bimp.tempSelectBitmap.size() > 0) {
			okButton.setText("完成(" + Bimp.tempSelectBitmap.size() + "/"+maxImgSize+")");
			previewBtn.setClickable(true);
			okButton.setClickable(true);
		} else {
			okButton.setText("完成(" + Bimp.tempSelectBitmap.size() + "/"+maxImgSize+")");
			previewBtn.setClickable(false);
			okButton.setClickable(false);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		isShowOkBt();
		super.onRestart();
	}

	private class CancelListener implements OnClickListener {// 取消按钮的监听
		public void onClick(View v) {
			// The launching intent is reused, so its extras, type among them, reach the target. A
			// type that matches no case does nothing. This activity is not finished here.
			switch (intent.getIntExtra("type", 0)) {
			case Mconfig.MULTIPHOTO_MONEY:
				intent.setClass(mContext, MoneyActivity.class);
				startActivity(intent);
				break;
			case Mconfig.MULTIPHOTO_SERVICE:
				intent.setClass(mContext, ServiceActivity.class);
				startActivity(intent);
				break;
			case Mconfig.MULTIPHOTO_FINISH_TASK:
				intent.setClass(mContext, MyOrderDetailActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	private class BackListener implements OnClickListener {// 相册按钮的监听
		public void onClick(View v) {
			// intent is the field shared by every listener, and setClass changes it in place. Each
			// listener therefore sets its own target class just before starting.
			intent.setClass(AlbumActivity.this, ImageFileActivity.class);
			intent.putExtra("type", intent.getIntExtra("type",0));
			startActivity(intent);
		}
	}

	private class AlbumSendListener implements OnClickListener {// 完成按钮的监听
		public void onClick(View v) {
			// Same targets as CancelListener, but this activity finishes after handing off the
			// selection.
			switch (intent.getIntExtra("type", 0)) {
			case Mconfig.MULTIPHOTO_MONEY:
				intent.setClass(mContext, MoneyActivity.class);
				startActivity(intent);
				finish();
				break;
			case Mconfig.MULTIPHOTO_SERVICE:
				intent.setClass(mContext, ServiceActivity.class);
				startActivity(intent);
				finish();
				break;
			case Mconfig.MULTIPHOTO_FINISH_TASK:
				intent.setClass(mContext, MyOrderDetailActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	}

	private class PreviewListener implements OnClickListener {
		public void onClick(View v) {
			if (Bimp.tempSelectBitmap.size() > 0) {
				intent.putExtra("position", "1");
				intent.setClass(AlbumActivity.this, GalleryActivity.class);
				startActivity(intent);
			}
		}
	}

}
