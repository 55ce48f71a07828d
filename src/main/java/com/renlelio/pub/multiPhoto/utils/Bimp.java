/*
 * Holds the current photo selection as one static list shared by every screen.
 */
package com.renlelio.pub.multiPhoto.utils;

import java.util.ArrayList;

/**
 * 类描述: 已选择的图片，最多MyActivity.maxImgSize张
 */
public class Bimp {
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
