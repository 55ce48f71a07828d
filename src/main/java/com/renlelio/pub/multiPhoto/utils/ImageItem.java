/*
 * Data for one image. Its bitmap is either decoded from imagePath on first request and cached, or
 * supplied directly through setBitmap.
 */
package com.renlelio.pub.multiPhoto.utils;

import android.graphics.Bitmap;

import com.renlelio.pub.PictureUtil;

/**
 * 类描述: 一张图片：相册里选的只有路径，拍照的带缩好的图
 */
public class ImageItem {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
	private Bitmap bitmap;

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		if (bitmap == null && imagePath != null) {
			// Decoded at about 480x800 at most and then kept, so later calls reuse it.
			bitmap = PictureUtil.getSmallBitmap(imagePath);
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	// 同一路径的图片是同一张，不论是哪次读取相册得到的
	@Override
	public boolean equals(Object o) {
		return o instanceof ImageItem && imagePath != null && imagePath.equals(((ImageItem) o).imagePath);
	}

	@Override
	public int hashCode() {
		// Matches equals, which depends only on imagePath, as hash-based collections require.
		return imagePath == null ? 0 : imagePath.hashCode();
	}
}
