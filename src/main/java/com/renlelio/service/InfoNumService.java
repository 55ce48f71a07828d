package com.renlelio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.pub.Mconfig;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述: 取未读消息条数，以本地广播"info_num"发给首页和我的
 */
public class InfoNumService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		int user_id = getSharedPreferences("accountImf", MODE_PRIVATE).getInt("id", 0);
		if (user_id == 0) {
			sendInfoNum(0, startId);
			return START_NOT_STICKY;
		}
		RequestParams params = new RequestParams();
		params.put("user_id", user_id);
		new AsyncHttpClient().post(Mconfig.INFO_LIST, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				int unread = 0;
				try {
					JSONObject json = new JSONObject(responseString);
					if (json.getInt("status") == 1) {
						JSONArray array = json.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							if (array.getJSONObject(i).getInt("is_read") == 0) {
								unread++;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendInfoNum(unread, startId);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}

	private void sendInfoNum(int infoNum, int startId) {
		Intent intent = new Intent("com.renlelio.INFONUM_BROADCAST");
		intent.putExtra("info_num", infoNum);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		stopSelf(startId);
	}
}
