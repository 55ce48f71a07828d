/*
 * List adapter over the album folders in AlbumActivity.contentList; each row shows the folder's
 * name, its image count and its first image. Tapping a row opens AlbumActivity again with the
 * folder name and the type received at construction, so the caller's type is carried through
 * folder browsing.
 */
package com.renlelio.pub.multiPhoto.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlelio.R;
import com.renlelio.pub.MyApplication;
import com.renlelio.pub.multiPhoto.activity.AlbumActivity;
import com.renlelio.pub.multiPhoto.utils.ImageBucket;
import com.renlelio.pub.multiPhoto.utils.ImageItem;

/**
 * 类描述: 相册目录列表，点击在相册中只显示该目录的图片，并带上type
 */
public class FolderAdapter extends BaseAdapter {
	private Context mContext;
	private int type;

	public FolderAdapter(Context context, int type) {
		mContext = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		return AlbumActivity.contentList.size();
	}

	@Override
	public Object getItem(int position) {
		return AlbumActivity.contentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.multiphoto_plugin_camera_select_folder, parent, false);
		}
		// Final so the click listener below uses this row's folder. The label puts the count in
		// parentheses: a folder named Camera with 12 images reads Camera(12).
		final ImageBucket bucket = AlbumActivity.contentList.get(position);
		((TextView) convertView.findViewById(R.id.folder_name)).setText(bucket.bucketName + "(" + bucket.count + ")");
		ImageView image = (ImageView) convertView.findViewById(R.id.folder_image);
		// Empty folders get no cover image set.
		if (!bucket.imageList.isEmpty()) {
			ImageItem first = bucket.imageList.get(0);
			// Uses the same thumbnail-or-original choice as the album grid.
			String path = first.thumbnailPath != null ? first.thumbnailPath : first.imagePath;
			ImageLoader.getInstance().displayImage("file://" + path, image, MyApplication.getDisplayOptions());
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AlbumActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("folder", bucket.bucketName);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
