/*
 * Registers a new account in two round trips. sendcode asks the server to text a verification code
 * and keeps the code the reply returns. register posts phone, password, the entered code and a
 * city name once local checks pass. Because the entered code must match the stored one,
 * registration cannot proceed until a send has succeeded. The city comes from a network location
 * fix started in onCreate through the AMap proxy, unless a city is already saved in accountImf;
 * location updates stop on pause and destroy and restart on resume.
 */
package com.renlelio.loginAndRegister;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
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

public class RegisterActivity extends MyActivity implements
		AMapLocationListener {

	/**
	 * Set to the latest created instance in onCreate and cleared in onDestroy.
	 */
	public static RegisterActivity RegisterInstance = null;

	private EditText phoneEdit, codeEdit, passwordEdit, checkPasswordEdit;
	private TextView areaText;
	private TextView sendcodeText;

	private FilletDialog dialog;

	/**
	 * Code from a successful sendcode reply; null until then, which makes the code check in
	 * onClick fail for any input.
	 */
	private String messageCode;
	private String area;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_register);
		setBackButton();
		RegisterInstance = this;
		initLocation();

	}

	@Override
	public void initModule() {
		//手机号
		phoneEdit = (EditText) findViewById(R.id.register_phone_number_edit);
		//验证码
		codeEdit = (EditText) findViewById(R.id.register_code_edit);
		//密码
		passwordEdit = (EditText) findViewById(R.id.register_password_edit);
		//第二次密码
		checkPasswordEdit = (EditText) findViewById(R.id.register_password2_edit);

		//注册
		Button registerBtn = (Button) findViewById(R.id.register_regist_btn);
		registerBtn.setOnClickListener(this);
		//发送验证码
		sendcodeText = (TextView) findViewById(R.id.register_sendcode_textBtn);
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
		switch (v.getId()) {
		case R.id.register_sendcode_textBtn:
			String phone2 = phoneEdit.getText().toString().trim();
			if (!Utils.isPhoneNumber(phone2)) {
				Utils.showShortToast(getApplicationContext(),"请输入有效的手机号码");
				break;
			}
			sendcode(phone2);
			// Disabled before the reply arrives so repeated taps don't send more codes; the
			// handler re-enables it only on network failure or a non-1 status.
			sendcodeText.setClickable(false);
			sendcodeText.setBackgroundColor(getResources().getColor(R.color.light_grey));
			break;
		case R.id.register_regist_btn:
			Utils.stopTooMuchClick();
			String phone = phoneEdit.getText().toString().trim();
			if (!Utils.isPhoneNumber(phone)) {
				Utils.showShortToast(getApplicationContext(), "请输入有效的手机号码");
				break;
			}
			String code = codeEdit.getText().toString().trim();
			// Compares the trimmed input with the server-issued code; while messageCode is still
			// null, equals returns false and the wrong-code toast is shown.
			if (!code.equals(messageCode)) {
				Utils.showShortToast(getApplicationContext(), "验证码输入有误");
				break;
			}
			String password = passwordEdit.getText().toString().trim();
			String checkPassword = checkPasswordEdit.getText().toString().trim();
			if (password.equals("") || checkPassword.equals("")){
				Utils.showShortToast(getApplicationContext(), "请输入密码");
				break;
			}
			// When Utils.checkPassword rejects the pair, both password fields are cleared so the
			// user retypes them.
			if (!Utils.checkPassword(password, checkPassword)) {
				Utils.showShortToast(getApplicationContext(), "两次输入密码不一致");
				passwordEdit.setText("");
				checkPasswordEdit.setText("");
				break;
			}
			register(phone, password);
			break;
		}
		// Runs after every case, including the validation breaks.
		super.onClick(v);
	}

	private void register(String phone, String password) {
		if(dialog==null){
			dialog = Mdialog.createFilletDialog(this);
		}else{
			dialog.show();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.service.example/my/reg";
		RequestParams params = new RequestParams();
		params.put("tel", phone);
		params.put("password", password);
		// city is whatever onLocationChanged last set; it stays null if no successful fix arrived
		// before this click.
		params.put("city", city);
		// The code is read again from the field rather than passed in; onClick already checked it
		// against messageCode.
		params.put("code", codeEdit.getText().toString().trim());
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dialog.dismiss();
				JSONObject json = null;
				try {
					json = new JSONObject(responseString);
					String status = json.getString("status");
					// Status is read as a string here; only "1" finishes the activity, while other
					// values just show the server message.
					if (status.equals("1")) {
						String info = json.getString("info");
						Utils.showShortToast(getApplicationContext(), info);
						finish();
					} else {
						String info = json.getString("info");
						Utils.showShortToast(getApplicationContext(), info);
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				dialog.dismiss();
				Utils.showNetErrorToast(getApplicationContext());

			}
		});
	}

	private void sendcode(final String phone) {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.service.example/sendnote/sendcode";
		RequestParams params = new RequestParams();
		params.put("tel", phone);
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				sendcodeText.setClickable(true);
				sendcodeText.setBackgroundDrawable(null);
				Utils.showNetErrorToast(getApplicationContext());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject object = new JSONObject(responseString);
					int status = object.getInt("status");
					if (status == 1) {
						// The data field holds the code that the register click later compares
						// against.
						messageCode = object.getString("data");
						Utils.showShortToast(getApplicationContext(), "短信验证码已发送，注意查收");
					} else {
						// A non-1 status re-enables the button and removes its grey background,
						// without a toast.
						sendcodeText.setClickable(true);
						sendcodeText.setBackgroundDrawable(null);
					}
				} catch (JSONException e) {
					// A malformed reply shows the data error toast and leaves the button disabled.
					Utils.showDataErrorToast(getApplicationContext());
				}
			}
		});
	}

	/**
	 * Non-null only while location updates are active; stopLocation resets it so onResume knows to
	 * restart.
	 */
	private LocationManagerProxy mLocationManagerProxy = null;
	private String city = null;

	private void initLocation() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);

		// Requests network-based fixes with this activity as the listener; GPS is switched off
		// right after.
		mLocationManagerProxy.requestLocationData("lbs",
						-1, 15, this);
		mLocationManagerProxy.setGpsEnable(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After onCreate the proxy already exists, so the first resume starts no second request;
		// after a pause it was nulled and is recreated here.
		if (mLocationManagerProxy == null) {
			initLocation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
		RegisterInstance = null;
	}

	/**
	 * Calling it again in onDestroy after onPause only repeats the null assignment, since the
	 * proxy is already null.
	 */
	private void stopLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
	}

	/**
	 * The platform Location overload does nothing; results are handled in the AMapLocation
	 * overload.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only fixes with error code 0 update city.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			SharedPreferences sp = getSharedPreferences("accountImf",
					MODE_PRIVATE);
			// A city saved under the city key in accountImf takes precedence; the fix's city is
			// only the default.
			city = sp.getString("city", amapLocation.getCity());
			// Removes every 市 character, so 北京市 becomes 北京.
			city = city.replace("市", "");
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

}
