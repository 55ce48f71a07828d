/*
 * Collects an Alipay account, an amount, a password and an optional remark, checks them in that
 * order, and posts them with the stored user id. A status of "1" shows the server's message and
 * closes the screen; other replies leave the form open for correction.
 */
package com.renlelio.my;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * 申请提现--支付宝方式
 * 
 */
public class CashApplyAlipayActivity extends MyActivity {
	private EditText accountEdit;
	private EditText amountEdit;
	private EditText remarkEdit;
	private EditText passwordEdit;
	private Button comfirmBtn;
	private FilletDialog dialog;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_cash_apply_alipay);
		setBackButton();
		setMyTitle("支付宝提现");
	}

	@Override
	public void initModule() {
		accountEdit = (EditText) findViewById(R.id.cash_apply_alipay_account_edit);
		amountEdit = (EditText) findViewById(R.id.cash_apply_alipay_amount_edit);
		Utils.setPricePoint(amountEdit);
		remarkEdit = (EditText) findViewById(R.id.cash_apply_alipay_remark_edit);
		passwordEdit = (EditText) findViewById(R.id.cash_apply_alipay_password_edit);
		comfirmBtn = (Button) findViewById(R.id.cash_apply_alipay_comfirm_btn);
	}

	@Override
	public void initData() {
	}

	@Override
	public void setSpecialListener() {
		comfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checking stops at the first empty field in the order account, amount, password,
				// and the remark may stay empty.
				String account = accountEdit.getText().toString().trim();
				if (account.equals("")) {
					Utils.showShortToast(getApplicationContext(), "请输入支付宝帐号");
				} else {
					String amount = amountEdit.getText().toString().trim();
					// A lone "." is rejected as well, because it holds no digits.
					if (amount.equals("") || amount.equals(".")) {
						Utils.showShortToast(getApplicationContext(), "请输入金额");
					} else {
						String password = passwordEdit.getText().toString()
								.trim();
						if (password.equals("")) {
							Utils.showShortToast(getApplicationContext(), "请输入密码");
						} else {
							String remark = remarkEdit.getText().toString().trim();
							// The amount is sent in the form returned by Utils.moneyFormat, not as
							// typed.
							applyCash(Utils.moneyFormat(amount), account, password, remark);
						}
					}
				}
			}
		});
	}

	/**
	 * 申请提现
	 * 
	 * @param money
	 *            提现金额
	 * @param account
	 *            支付宝账号
	 * @param password
	 *            密码
	 * @param other
	 *            留言
	 */
	public void applyCash(String money, String account, String password,
			String other) {
		// The progress dialog is built on the first submit and re-shown on later ones.
		if (dialog == null) {
			dialog = Mdialog.createFilletDialog(this);
		} else {
			dialog.show();
		}
		SharedPreferences preferences = getSharedPreferences("accountImf", MODE_PRIVATE);
		// If no id is stored in the accountImf preferences, 0 is sent as the user id.
		int id = preferences.getInt("id", 0);
		String url = "https://api.service.example/cash/apply_cash";
		RequestParams params = new RequestParams();
		params.put("user_id", id);
		params.put("money", money);
		params.put("account", account);
		params.put("password", password);
		params.put("other", other);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				dialog.dismiss();
				try {
					JSONObject json = new JSONObject(responseString);
					// Success closes the screen without setting a result; any other status shows
					// the info text and keeps the entered values, and an unparsable body shows the
					// data-error toast.
					if (json.getString("status").equals("1")) {
						Utils.showShortToast(getApplicationContext(),
								json.getString("info"));
						finish();
					} else {
						Utils.showShortToast(getApplicationContext(),
								json.getString("info"));
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// On network failure the dialog closes and the form stays filled for another
				// attempt.
				dialog.dismiss();
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}

}
