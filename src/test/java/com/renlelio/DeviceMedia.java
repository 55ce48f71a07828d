package com.renlelio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** The device's media provider, which Robolectric lacks: the pictures on the device, and the camera's file scan. */
public class DeviceMedia extends ContentProvider {
	/** id, path, folder of each picture on the device. */
	public static final List<String[]> PICTURES = new ArrayList<>();
	/** The columns of a query without a projection; the path is not the second. */
	private static final String[] ALL = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA };

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		projection = projection == null ? ALL : projection;
		MatrixCursor cursor = new MatrixCursor(projection);
		if (!uri.getPath().contains("thumbnails")) {
			for (String[] picture : PICTURES) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					row[i] = projection[i].equals(MediaStore.Images.Media._ID) ? picture[0]
							: projection[i].equals(MediaStore.Images.Media.DATA) ? picture[1] : picture[2];
				}
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + arg.hashCode()));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
