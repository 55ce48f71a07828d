/*
 * Activity that shows one web page, taken from the "url" string extra of its starting intent, in a
 * web view with JavaScript enabled.
 */
package com.renlelio.pub.extendsclass;

import android.content.Intent;

import com.renlelio.R;

/**
 * 类描述: 加载intent中传入的url的网页
 */
public class BaseWebActivity extends MyActivity {
	protected ProgressWebView mWebView;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_baseweb);
		mWebView=(ProgressWebView)findViewById(R.id. baseweb_webview);
		//核心载体
		mWebView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public void initModule() {
		setBackButton();
		//取出intent中的url
		Intent intent=getIntent();
		// The starting intent must carry extras, because getExtras() returns null when there are
		// none. The page loads only after onCreate() has found the view.
		String url=intent.getExtras().getString("url");
		mWebView.loadUrl(url);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void setSpecialListener() {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView=null;
	}
}
