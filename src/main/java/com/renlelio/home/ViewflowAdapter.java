/*
 * Feeds a carousel with images loaded by URL and opens a web page for the tapped image. With
 * infinite loop on, the reported count is Integer.MAX_VALUE, and every position wraps to a real
 * image by modulo.
 */
package com.renlelio.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlelio.pub.MyApplication;
import com.renlelio.pub.extendsclass.BaseWebActivity;

import java.util.ArrayList;

/**
 * 类描述: 首页轮播图，点击打开对应的网页
 */
public class ViewflowAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> imageUrlList;
	private ArrayList<String> linkUrlArray;
	private boolean isInfiniteLoop = false;

	public ViewflowAdapter(Context context, ArrayList<String> imageUrlList, ArrayList<String> linkUrlArray) {
		mContext = context;
		this.imageUrlList = imageUrlList;
		this.linkUrlArray = linkUrlArray;
	}

	public ViewflowAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	@Override
	public int getCount() {
		return isInfiniteLoop ? Integer.MAX_VALUE : imageUrlList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrlList.get(position % imageUrlList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Wraps the position into the list; for example, with 3 images, position 7 gives index 1.
		// The list must not be empty, since this divides by its size, and linkUrlArray needs an
		// entry at every such index.
		final int index = position % imageUrlList.size();
		// A new ImageView is built on every call, so convertView is never reused.
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(imageUrlList.get(index), imageView, MyApplication.getDisplayOptions());
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BaseWebActivity.class);
				intent.putExtra("url", linkUrlArray.get(index));
				mContext.startActivity(intent);
			}
		});
		return imageView;
	}
}
