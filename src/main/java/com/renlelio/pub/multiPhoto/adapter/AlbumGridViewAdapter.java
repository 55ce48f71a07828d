/*
 * Grid adapter for every image in an album; each cell shows a thumbnail, a toggle and a chosen
 * marker. The adapter only reflects the selection: it reads selectedDataList to set up each cell
 * and reports toggle taps to the registered listener, which decides what changes. dataChange swaps
 * in a new selection list and redraws the grid.
 */
package com.renlelio.pub.multiPhoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlelio.R;
import com.renlelio.pub.MyApplication;
import com.renlelio.pub.multiPhoto.utils.ImageItem;

import java.util.ArrayList;

/**
 * 类描述: 相册里的全部图片，每张带选择按钮
 */
public class AlbumGridViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<ImageItem> dataList;
	private ArrayList<ImageItem> selectedDataList;
	private OnItemClickListener mOnItemClickListener;

	public AlbumGridViewAdapter(Context context, ArrayList<ImageItem> dataList, ArrayList<ImageItem> selectedDataList) {
		inflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	public void dataChange(ArrayList<ImageItem> selectedDataList) {
		// Only the reference is replaced; the adapter never edits either list itself.
		this.selectedDataList = selectedDataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.multiphoto_plugin_camera_select_imageview, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image_view);
		final ToggleButton toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
		final Button chooseBt = (Button) convertView.findViewById(R.id.choosedbt);
		ImageItem item = dataList.get(position);
		// Falls back to the full image when MediaStore has no thumbnail for it.
		String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
		ImageLoader.getInstance().displayImage("file://" + path, image, MyApplication.getDisplayOptions());
		// contains uses ImageItem.equals, which compares paths, so items from a separate album
		// load still match.
		boolean selected = selectedDataList.contains(item);
		// Set on every bind, so a recycled cell never keeps the state of the image it showed
		// before.
		toggleButton.setChecked(selected);
		chooseBt.setVisibility(selected ? View.VISIBLE : View.GONE);
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					// The ToggleButton flips before its click listener runs, so isChecked is
					// already the new state.
					mOnItemClickListener.onItemClick(toggleButton, position, toggleButton.isChecked(), chooseBt);
				}
			}
		});
		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public interface OnItemClickListener {
		void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt);
	}
}
