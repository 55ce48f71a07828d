/*
 * Reads device images from MediaStore and groups them by folder. A first query maps image ids to
 * thumbnail paths. A second query lists each image with its path and folder name, attaches its
 * thumbnail by id and appends it to that folder's bucket. init must supply a ContentResolver
 * before any listing.
 */
package com.renlelio.pub.multiPhoto.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 类描述: 从MediaStore读取设备上的图片和缩略图，按目录分组
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver resolver;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		resolver = context.getContentResolver();
	}

	// 每次都重新读取，新拍的照片也能看到；同一张图片的ImageItem按路径相等
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// A linked map keeps folders in the order in which the image query first meets them.
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		Cursor cursor = resolver.query(Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { Thumbnails.IMAGE_ID, Thumbnails.DATA }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// If one image has several thumbnails, the last one read wins.
				thumbnails.put(cursor.getString(0), cursor.getString(1));
			}
			cursor.close();
		}
		cursor = resolver.query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media._ID, Media.DATA, Media.BUCKET_DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				// Null when the image has no thumbnail row; callers then fall back to imagePath.
				item.thumbnailPath = thumbnails.get(item.imageId);
				String name = cursor.getString(2);
				ImageBucket bucket = buckets.get(name);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = name;
					buckets.put(name, bucket);
				}
				bucket.imageList.add(item);
				// count stays equal to the size of imageList.
				bucket.count++;
			}
			cursor.close();
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}
}
