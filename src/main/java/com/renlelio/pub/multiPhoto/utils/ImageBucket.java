/*
 * Data for one image folder: its name, its images and their count, filled in by AlbumHelper.
 */
package com.renlelio.pub.multiPhoto.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述: 一个相册目录
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
