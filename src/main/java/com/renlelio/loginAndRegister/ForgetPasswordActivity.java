/*
 * Resets a password by phone number. A valid number triggers sendcode, whose reply carries the
 * verification code, and that code is kept in messageCode. The confirm button compares the typed
 * code against it locally and checks the two password fields; forgetPassword then posts the phone,
 * the new password and the code. When the status is "1", the new credentials are saved in the
 * "accountImf" preferences, which the login screen also writes, and MainActivity is started.
 */
package com.renlelio.loginAndRegister;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.MainActivity;
import com.renlelio.R;
import com.renlelio.pub.Mdialog;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.MyActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码Activity
 */
public class ForgetPasswordActivity extends MyActivity {

	private EditText phoneEdit,codeEdit,passwordEdit,checkPasswordEdit;
	private TextView sendcodeText;
	private ProgressDialog dialog;
	
	/**
	 * Null until a sendcode reply with status 1 arrives.
	 */
	private String messageCode;
	/**
	 * Captured in onClick so the success callback saves the same values that were sent.
	 */
	private String mPhone;
	private String mPassword;
	
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_forget_password);
	}

	@Override
	public void initModule() {
		setMyTitle("忘记密码");
		// 返回按钮
		setBackButton();
		// 手机号码输入框
		phoneEdit = (EditText) findViewById(R.id.forget_password_phone_number_edit);
		// 验证码输入框
		codeEdit = (EditText) findViewById(R.id.forget_password_code_edit);
		// 密码编辑框
		passwordEdit = (EditText) findViewById(R.id.forget_password_edit);
		// 确认密码编辑框
		checkPasswordEdit = (EditText) findViewById(R.id.forget_password2_edit);
		// 确认提交密码按钮
		Button confirmBtn = (Button) findViewById(R.id.forget_password_confirm_btn);
		confirmBtn.setOnClickListener(this);
		// 发送验证码
		sendcodeText = (TextView) findViewById(R.id.forget_password_sendcode_textBtn);
		sendcodeText.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void setSpecialListener() {

	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.forget_password_sendcode_textBtn:
			String phone2 = phoneEdit.getText().toString().trim();
			if(!Utils.isPhoneNumber(phone2)){
				Utils.showShortToast(getApplicationContext(), "请输入有效的手机号码");
				break;
			}
			sendcode(phone2);
			// The button is disabled and greyed as soon as the request is queued, before any
			// reply; only the no-code branches in sendcode undo this.
			sendcodeText.setClickable(false);
			sendcodeText.setBackgroundColor(getResources().getColor(R.color.light_grey));
			break;
		case R.id.forget_password_confirm_btn:
			Utils.stopTooMuchClick();
			// 获取手机号码
			mPhone = phoneEdit.getText().toString().trim();
			if(!Utils.isPhoneNumber(mPhone)){
				Utils.showShortToast(getApplicationContext(), "请输入有效的手机号码");
				break;
			}
			// 验证码
			String code = codeEdit.getText().toString().trim();
			// Before any code has arrived messageCode is null, so equals returns false and the
			// mismatch toast is shown.
			if(!code.equals(messageCode)){
				Utils.showShortToast(getApplicationContext(), "验证码输入有误");
				break;
			}
			// 获取密码
			mPassword = passwordEdit.getText().toString().trim();
			String checkPassword = checkPasswordEdit.getText().toString().trim();
			// Both fields are required; a mismatch found by Utils.checkPassword clears both so the
			// user types them again.
			if(mPassword.equals("") || checkPassword.equals("")){
				Utils.showShortToast(getApplicationContext(), "请输入密码");
				break;
			}else if(!Utils.checkPassword(mPassword, checkPassword)){
				Utils.showShortToast(getApplicationContext(), "两次输入密码不一致");
				passwordEdit.setText("");
				checkPasswordEdit.setText("");
				break;
			}
			// 提交新密码
			forgetPassword(mPhone,mPassword);
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * 忘记密码
	 * @param phone 手机号码
	 * @param password 用户密码
	 */
	private void forgetPassword(String phone,String password){
		if(dialog == null){
			// Created on the first submit and re-shown on later ones; both callbacks dismiss it.
			dialog = Mdialog.showProgressDialog(this, "正在提交数据，请稍后...");
		}else {
			dialog.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.service.example/my/forget_password";
		RequestParams params = new RequestParams();
		params.put("tel", phone);
		params.put("new_password", password);
		params.put("code", codeEdit.getText().toString().trim());
		client.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dialog.dismiss();
				try {
					JSONObject json = new JSONObject(responseString);
					if(json.getString("status").equals("1")){
						Utils.showShortToast(getApplicationContext(), json.getString("info"));
						// finish only schedules the close, so the rest of this callback still
						// runs: the preferences are saved and MainActivity is started.
						finish();
						SharedPreferences sp = getSharedPreferences("accountImf", MODE_PRIVATE);
						SharedPreferences.Editor ed = sp.edit();
						// 存储帐号信息
						ed.putString("tel", mPhone);
						// Replaces the stored password with the new one, in the same keys the
						// login screen writes.
						ed.putString("password", mPassword);
						ed.commit();
						Intent intent = new Intent(ForgetPasswordActivity.this, MainActivity.class);
						startActivity(intent);
					}else {
						Utils.showShortToast(getApplicationContext(), json.getString("info"));
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dialog.dismiss();
				Utils.showNetErrorToast(getApplicationContext());
				
			}
		});
	}
	
	
	/**
	 * 向指定手机号码发送验证码
	 * @param phone 手机号码
	 */
	private void sendcode(String phone){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.service.example/sendnote/sendcode";
		RequestParams params = new RequestParams();
		params.put("tel", phone);
		client.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject object = new JSONObject(responseString);
					// Here status is read as an int, while forgetPassword compares it as the
					// string "1".
					if(object.getInt("status") == 1){
						// 获取到服务端的验证码
						messageCode = object.getString("data");
						Utils.showShortToast(getApplicationContext(), "短信验证码已发送，注意查收");
					} else {
						// A status other than 1 re-enables the button, and
						// setBackgroundDrawable(null) clears the grey color; no toast is shown in
						// this branch.
						sendcodeText.setClickable(true);
						sendcodeText.setBackgroundDrawable(null);
					}
				} catch (JSONException e) {
					// A malformed reply shows the data error toast and leaves the button disabled.
					Utils.showDataErrorToast(getApplicationContext());
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				sendcodeText.setClickable(true);
				sendcodeText.setBackgroundDrawable(null);
				Utils.showNetErrorToast(getApplicationContext());
				
			}
		});
	}
	
}
