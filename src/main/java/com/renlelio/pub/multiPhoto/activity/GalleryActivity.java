/*
 * A full-screen pager over the shared selection in Bimp.tempSelectBitmap, opened at the index
 * given by the ID extra, with an index/total title. Deleting removes the shown image from that
 * shared list and broadcasts the change. The pager then refreshes, or the screen closes if no
 * images remain; both exits reuse the incoming intent to reopen the screen chosen by its type
 * extra.
 */
package com.renlelio.pub.multiPhoto.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.renlelio.R;
import com.renlelio.home.MoneyActivity;
import com.renlelio.home.ServiceActivity;
import com.renlelio.order.MyOrderDetailActivity;
import com.renlelio.pub.Mconfig;
import com.renlelio.pub.extendsclass.MyActivity;
import com.renlelio.pub.multiPhoto.utils.Bimp;

/*******************************************************************************
 * 类名称：GalleryActivity 
 * 类描述：浏览、删除已选择的图片，返回type对应的界面
********************************************************************************/
public class GalleryActivity extends MyActivity {
	private ViewPager pager;
	private GalleryAdapter adapter;

	@Override
	public void onCreate() {
		setContentView(R.layout.multiphoto_activity_gallery);
	}

	@Override
	public void initModule() {
		pager = (ViewPager) findViewById(R.id.gallery_viewpager);
		adapter = new GalleryAdapter();
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle();
			}
		});
	}

	@Override
	public void initData() {
		// Uses the pager created in initModule, so initModule must run first.
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		showTitle();
	}

	@Override
	public void setSpecialListener() {
		((Button) findViewById(R.id.gallery_back_btn)).setOnClickListener(this);
		((Button) findViewById(R.id.gallery_del_btn)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gallery_del_btn:
			// Removes by index; the adapter reads the same list directly, so page positions stay
			// in step with it.
			Bimp.tempSelectBitmap.remove(pager.getCurrentItem());
			// Any receiver registered for this action is told that the selection changed.
			sendBroadcast(new Intent("data.broadcast.action"));
			if (Bimp.tempSelectBitmap.isEmpty()) {
				backToCaller();
			} else {
				adapter.notifyDataSetChanged();
				showTitle();
			}
			break;
		case R.id.gallery_back_btn:
			backToCaller();
			break;
		}
	}

	private void showTitle() {
		// One-based page over total: the third of five images shows 3/5.
		setMyTitle((pager.getCurrentItem() + 1) + "/" + Bimp.tempSelectBitmap.size());
	}

	// 与AlbumActivity一样按type回到发起选图的界面
	private void backToCaller() {
		// Reusing the received intent carries its extras, ID and type included, on to the next
		// screen.
		Intent intent = getIntent();
		switch (intent.getIntExtra("type", 0)) {
		case Mconfig.MULTIPHOTO_MONEY:
			intent.setClass(this, MoneyActivity.class);
			break;
		case Mconfig.MULTIPHOTO_SERVICE:
			intent.setClass(this, ServiceActivity.class);
			break;
		case Mconfig.MULTIPHOTO_FINISH_TASK:
			intent.setClass(this, MyOrderDetailActivity.class);
			break;
		default:
			// A missing or unknown type just closes the gallery.
			finish();
			return;
		}
		startActivity(intent);
		finish();
	}

	private class GalleryAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(GalleryActivity.this);
			// getBitmap decodes and caches the image on first use, so each page loads its bitmap
			// only when it is built.
			image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged. This is
			// needed because a delete shifts later images to new indexes.
			return POSITION_NONE;
		}
	}
}
