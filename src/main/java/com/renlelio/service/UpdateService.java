package com.renlelio.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.renlelio.pub.Utils;

import java.io.File;

import org.apache.http.Header;

/**
 * 类描述: 下载新版本安装包并打开安装
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		String apkurl = intent.getStringExtra("apkurl");
		if (apkurl == null || apkurl.equals("")) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		Utils.showShortToast(getApplicationContext(), "正在下载新版本");
		File apk = new File(getExternalFilesDir(null), "renlelio.apk");
		new AsyncHttpClient().get(apkurl, new FileAsyncHttpResponseHandler(apk) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
				stopSelf(startId);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				Utils.showNetErrorToast(getApplicationContext());
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}
}
