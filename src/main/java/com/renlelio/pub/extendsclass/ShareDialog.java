/*
 * A share dialog that appears as soon as it is constructed. It fills a grid from two parallel
 * arrays of icons and labels, and exposes setters for grid and home-button clicks plus dismiss.
 */
package com.renlelio.pub.extendsclass;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.renlelio.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类描述: 分享弹窗，创建即显示：微信、朋友圈、QQ、QQ空间和返回首页
 */
public class ShareDialog {
	/**
	 * Parallel to NAMES: index i of each array describes grid cell i, which is also the position
	 * passed to the item click listener.
	 */
	private static final int[] IMAGES = { R.drawable.share_wechat, R.drawable.share_wechatmoments,
			R.drawable.share_qq, R.drawable.share_qzone };
	private static final String[] NAMES = { "微信", "朋友圈", "QQ", "QQ空间" };
	private Dialog dialog;
	private GridView gridView;
	private Button homeButton;

	public ShareDialog(Context context) {
		dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		dialog.setContentView(R.layout.dialog_share);
		gridView = (GridView) dialog.findViewById(R.id.share_gridView);
		homeButton = (Button) dialog.findViewById(R.id.share_home_btn);
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		// The loop runs over IMAGES.length, so NAMES must be at least as long.
		for (int i = 0; i < IMAGES.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("ItemImage", IMAGES[i]);
			item.put("ItemText", NAMES[i]);
			items.add(item);
		}
		// The key array maps in order onto the view ids: ItemImage to the image view and ItemText
		// to the text view.
		gridView.setAdapter(new SimpleAdapter(context, items, R.layout.item_share,
				new String[] { "ItemImage", "ItemText" }, new int[] { R.id.item_share_image, R.id.item_share_text }));
		dialog.show();
	}

	public void setHomeButtonOnClickListener(View.OnClickListener listener) {
		homeButton.setOnClickListener(listener);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		gridView.setOnItemClickListener(listener);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
