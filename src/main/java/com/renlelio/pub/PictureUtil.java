/*
 * Image helpers for photo handling: read the EXIF rotation of a file, rotate a bitmap by that
 * angle, and load a file downsampled to about 480x800. The downsampling measures the image bounds
 * first and then decodes with a computed sample size.
 */
package com.renlelio.pub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 类描述: 图片旋转、缩放
 */
public class PictureUtil {

	// 照片的EXIF旋转角度
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Normal, undefined and mirrored orientations count as no rotation, as does an
			// unreadable file.
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		// Returns the same bitmap, not a copy, when nothing needs turning.
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	// 缩小的倍数，使图片不超过maxWidth x maxHeight，至少为1
	public static int reckonThumbnail(int width, int height, int maxWidth, int maxHeight) {
		// Each axis needs ceil(size/max), and the larger factor wins. A 1920x2560 photo against
		// 480x800 gives max(4, 4)=4, while 1000x600 gives max(3, 1)=3.
		int scale = Math.max((int) Math.ceil((double) width / maxWidth), (int) Math.ceil((double) height / maxHeight));
		// Keeps the factor at 1 when the image already fits or its size is zero or negative.
		return Math.max(scale, 1);
	}

	public static Bitmap PicZoom(Bitmap bitmap, int width, int height) {
		// createScaledBitmap rejects sizes below 1, hence the clamp.
		return Bitmap.createScaledBitmap(bitmap, Math.max(width, 1), Math.max(height, 1), true);
	}

	// 按480x800采样读入
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = reckonThumbnail(options.outWidth, options.outHeight, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
