/*
 * Logs in with a phone number and password. onClick rejects blank fields, then login posts both
 * values; the reply's info text is shown as a toast. On status 1, the number, the password and the
 * user id from "data" go into the "accountImf" preferences, where TripActivity reads the id, and
 * the screen finishes with RESULT_OK. Two text links open RegisterActivity and
 * ForgetPasswordActivity.
 */
package com.renlelio.loginAndRegister;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.R;
import com.renlelio.pub.Mdialog;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.FilletDialog;
import com.renlelio.pub.extendsclass.MyActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Login2Activity extends MyActivity {
	
	private EditText telEdit, passwordEdit;
	private FilletDialog dialog;
	/**
	 * Set in onClick and read by the success callback when saving the account.
	 */
	private String mTel,mPassword;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_login);
	}

	@Override
	public void initModule() {
		setMyTitle("人人回款");
		// 登录按钮
		Button loginBtn = (Button) findViewById(R.id.login_login_btn);
		loginBtn.setOnClickListener(this);
		// 注册按钮
		TextView registerBtn = (TextView) findViewById(R.id.login_register_textBtn);
		registerBtn.setOnClickListener(this);
		// 忘记密码
		TextView forgetPasswordBtn = (TextView) findViewById(R.id.login_forget_password_textBtn);
		forgetPasswordBtn.setOnClickListener(this);

		// 帐号编辑框
		telEdit = (EditText) findViewById(R.id.login_phone_number_edit);
		// 密码编辑框
		passwordEdit = (EditText) findViewById(R.id.login_phone_password_edit);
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
		case R.id.login_login_btn:
			Utils.stopTooMuchClick();
			// 登录到人人回款
			mTel = telEdit.getText().toString().trim();
			// Only blankness is checked here; unlike the reset screen, the number's format is not
			// validated.
			if(mTel.equals("")){
				Utils.showShortToast(getApplicationContext(), "请输入账号");
				break;
			}
			mPassword = passwordEdit.getText().toString().trim();
			if(mPassword.equals("")){
				Utils.showShortToast(getApplicationContext(), "请输入密码");
				break;
			}
			// 提交账号信息，并请求登录
			login(mTel, mPassword);
			break;
		case R.id.login_register_textBtn:
			Utils.stopTooMuchClick();
			// 跳转到注册Activity
			Intent i = new Intent(this, RegisterActivity.class);
			startActivity(i);
			break;
		case R.id.login_forget_password_textBtn:
			Utils.stopTooMuchClick();
			// 跳转到忘记密码Activity
			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * 提交登录
	 * @param phone 手机号码
	 * @param password 密码
	 */
	private void login(String phone, String password) {
		if (dialog == null) {
			dialog = Mdialog.createFilletDialog(this);
		} else {
			dialog.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.service.example/my/login";
		RequestParams params = new RequestParams();
		params.put("tel", phone);
		params.put("password", password);
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dialog.dismiss();
				try {
					JSONObject object = new JSONObject(responseString);
					int status = object.getInt("status");
					String info = object.getString("info");
					// The server's info message is shown for every reply that parses, whether or
					// not the login succeeded.
					Utils.showShortToast(getApplicationContext(), info);
					if (status == 1) {
						SharedPreferences sp = getSharedPreferences("accountImf", MODE_PRIVATE);
						SharedPreferences.Editor ed = sp.edit();
						// 存储帐号信息
						ed.putString("tel", mTel);
						ed.putString("password", mPassword);
						// If data is missing or not an int, getInt throws before commit, so
						// nothing is saved and the screen stays open.
						ed.putInt("id", object.getInt("data"));
						ed.commit();
						// Tells a screen that launched this one for a result that the login
						// succeeded.
						setResult(RESULT_OK);
						finish();
					}
				} catch (JSONException e1) {
					Utils.showDataErrorToast(getApplicationContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dialog.dismiss();
				// Reached on a network or HTTP error; the dialog is closed and the network error
				// toast is shown.
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}

}
