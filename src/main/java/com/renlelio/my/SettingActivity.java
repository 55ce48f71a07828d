/*
 * Settings screen that wires five rows to actions: clearing the saved account and returning to
 * MainActivity, opening feedback, showing an about page in BaseWebActivity, fetching a support
 * phone number and dialing it, and either reporting the app as current or starting UpdateService.
 * initModule makes this activity the click listener of each row, so every tap reaches onClick,
 * which branches on the view id. The update row depends on the "is_new" and "down_url" extras of
 * the Intent that opened this screen.
 */
package com.renlelio.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.MainActivity;
import com.renlelio.R;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.BaseWebActivity;
import com.renlelio.pub.extendsclass.MyActivity;
import com.renlelio.service.UpdateService;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends MyActivity {

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	public void initModule() {
		//返回按钮
		setBackButton();
		//设置标题
		setMyTitle("设置");
		//关于我们
		RelativeLayout aboutUsLayout = (RelativeLayout) findViewById(R.id.setting_about_us_layout);
		// Each row registered here uses this activity as its listener, so onClick needs a case for
		// every id wired in this method.
		aboutUsLayout.setOnClickListener(this);
		//退出
		RelativeLayout exitLayout = (RelativeLayout) findViewById(R.id.setting_exit_layout);
		exitLayout.setOnClickListener(this);
		//意见反馈
		RelativeLayout feedbackLayout = (RelativeLayout) findViewById(R.id.setting_feedback_layout);
		feedbackLayout.setOnClickListener(this);
		//客服申诉
		RelativeLayout appealLayout = (RelativeLayout) findViewById(R.id.setting_appeal_layout);
		appealLayout.setOnClickListener(this);
		//检查更新
		RelativeLayout updateLayout = (RelativeLayout) findViewById(R.id.setting_update_layout);
		updateLayout.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void setSpecialListener() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//退出
		case R.id.setting_exit_layout:
			// Clears every key in the "accountImf" preferences, the same file the order fragments
			// read the user "id" from, so after this they fall back to 0. commit writes
			// synchronously, so the data is gone before MainActivity starts.
			SharedPreferences sp = getSharedPreferences("accountImf",
					Context.MODE_PRIVATE);
			sp.edit().clear()
					.commit();
			Intent toMainActivity = new Intent(SettingActivity.this,
					MainActivity.class);
			startActivity(toMainActivity);
			break;
		//意见反馈
		case R.id.setting_feedback_layout:
			Intent toFeedback = new Intent(SettingActivity.this,FeedbackActivity.class);
			startActivity(toFeedback);
			break;
		//关于我们
		case R.id.setting_about_us_layout:
			String contentUrl = "https://api.orders.example/my/about_us";
			Bundle bundle = new Bundle();
			bundle.putString("url", contentUrl);
			Intent intent = new Intent(SettingActivity.this,BaseWebActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		//申诉
		case R.id.setting_appeal_layout:
			getHotLine();
			break;
		//更新
		case R.id.setting_update_layout:
			// A missing extra defaults to 1, so the screen reports the app as current unless the
			// caller passed another value; any other value, e.g. 0, starts the download.
			int is_new = getIntent().getIntExtra("is_new", 1);
			if (is_new==1) {
				Utils.showShortToast(SettingActivity.this, "已经是最新版本");
			}else {
				Intent toUpdateService = new Intent(SettingActivity.this,UpdateService.class);
				// UpdateService receives the download address under "apkurl", copied from this
				// activity's own "down_url" extra.
				toUpdateService.putExtra("apkurl", getIntent().getStringExtra("down_url"));
				startService(toUpdateService);
			}
			break;
		default:
			break;
		}
		// Every click, whether matched above or not, is also handed to MyActivity's onClick.
		super.onClick(v);
	}
	
	//拨打客服电话
	public void getHotLine() {
		String url  = "https://api.orders.example/my/su";
		// The request is asynchronous, so getHotLine returns at once and the call, if any, is
		// placed later from the handler.
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject object = new JSONObject(responseString);
					// Status 1 means "data" holds the number; other statuses show the server's
					// "info" text, malformed JSON shows the data-error toast and HTTP failures the
					// network-error toast.
					if (object.getInt("status")==1) {
						// Trimmed so surrounding whitespace from the server does not end up in the
						// tel: URI.
						String tel = object.getString("data").trim();
						// ACTION_CALL dials straight away instead of opening the dialer, which
						// Android permits only with the CALL_PHONE permission.
						Intent toAppeal = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tel));
						startActivity(toAppeal);
					}else {
						Utils.showShortToast(getApplicationContext(), object.getString("info"));
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(SettingActivity.this.getApplicationContext());
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.showNetErrorToast(SettingActivity.this.getApplicationContext());
			}
		});
	}

}
