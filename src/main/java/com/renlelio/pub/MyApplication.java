/*
 * Builds Universal Image Loader display settings. Both variants cache in memory and on disk,
 * decode as RGB_565 to halve pixel memory compared with ARGB_8888, and show the same fallback
 * drawable for failed or empty URIs.
 */
package com.renlelio.pub;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renlelio.R;

/**
 * 类描述: 图片加载的显示参数
 */
public class MyApplication {

	// 圆形头像
	public static DisplayImageOptions getHeadOptions() {
		// The corner radius of 1000 is larger than half the side of typical avatars, so square
		// images are drawn as circles.
		return new DisplayImageOptions.Builder().showImageOnFail(R.drawable.loading_fail).showImageForEmptyUri(R.drawable.loading_fail)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(1000)).build();
	}

	public static DisplayImageOptions getDisplayOptions() {
		return new DisplayImageOptions.Builder().showImageOnFail(R.drawable.loading_fail).showImageForEmptyUri(R.drawable.loading_fail)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
