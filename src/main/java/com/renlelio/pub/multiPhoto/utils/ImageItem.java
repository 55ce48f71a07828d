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
			bitmap = PictureUtil.getSmallBitmap(imagePath);
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
