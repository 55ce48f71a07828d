/*
 * Adapter for the thumbnails in the shared selection Bimp.tempSelectBitmap. While fewer than
 * MyActivity.maxImgSize images are chosen, one extra add-picture cell follows them.
 */
package com.renlelio.pub.multiPhoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renlelio.R;
import com.renlelio.pub.extendsclass.MyActivity;
import com.renlelio.pub.multiPhoto.utils.Bimp;

/**
 * 类描述: 已选图片的缩略图，位置size()处是添加按钮（选满后不再显示）
 */
public class GridAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public GridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void update() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = Bimp.tempSelectBitmap.size();
		// With 3 chosen and a higher limit, the count is 4 and position 3 is the add cell; at the
		// limit there is no add cell.
		return size < MyActivity.maxImgSize ? size + 1 : size;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so it returns null.
		return position < Bimp.tempSelectBitmap.size() ? Bimp.tempSelectBitmap.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.multiphoto_item_published_grida, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		// Only the cell at index size can be the add button, since getCount never goes beyond
		// that.
		if (position == Bimp.tempSelectBitmap.size()) {
			image.setImageResource(R.drawable.icon_addpic);
		} else {
			image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
		}
		return convertView;
	}
}
