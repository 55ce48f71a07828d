/*
 * Second step of a bank-card withdrawal: it takes the cardholder name, amount, password and
 * optional remark and validates them in that order. It then posts them, together with the card and
 * bank extras from CashApplyBankcardActivity, to the apply_cash endpoint. moneyFormat normalises
 * the amount to two decimals before sending. One FilletDialog covers the request and is dismissed
 * in both callbacks. A status of "1" toasts the server's info and closes the screen; any other
 * status only toasts the info.
 */
package com.renlelio.my;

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

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CashApplyBankcardAmountActivity extends MyActivity {
	
	private EditText nameEdit;
	private EditText amountEdit;
	private EditText passwordEdit;
	private EditText remarkEdit;
	private Button comfirmBtn;
	
	private FilletDialog dialog;
	
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_cash_apply_bankcard_amount);
		setBackButton();
		setMyTitle("银行卡提现");
	}
	
	@Override
	public void initModule() {
		nameEdit=(EditText)findViewById(R.id.cash_apply_bankcard_name_edit);
		amountEdit=(EditText)findViewById(R.id.cash_apply_bankcard_amount_edit);
		remarkEdit=(EditText)findViewById(R.id.cash_apply_bankcard_remark_edit);
		passwordEdit=(EditText)findViewById(R.id.cash_apply_bankcard_password_edit);
		comfirmBtn=(Button)findViewById(R.id.cash_apply_bankcard_amount_btn);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void setSpecialListener() {
		comfirmBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String name=nameEdit.getText().toString().trim();
				if(name.equals("")){
					Utils.showShortToast(getApplicationContext(), "请输入持卡人姓名");
				}else{
					String amount=amountEdit.getText().toString().trim();
					// A lone "." is rejected here because new BigDecimal(".") in moneyFormat
					// throws NumberFormatException. The amount must hold numeric text, since these
					// two cases are the only screening done.
					if(amount.equals("")||amount.equals(".")){
						Utils.showShortToast(getApplicationContext(), "请输入金额");
					}else{
						String password=passwordEdit.getText().toString().trim();
						if(password.equals("")){
							Utils.showShortToast(getApplicationContext(), "请输入密码");
						}else{
							// The remark is the only optional field and may be sent as an empty
							// string.
							String remark=remarkEdit.getText().toString().trim();
							applyCash(moneyFormat(amount),name,password,remark);
						}
					}
				}
			}
		});
	}
	
	public void applyCash(String money,String cardholder,String password,String other){
		// The dialog is built on the first request and reused afterwards; later calls only re-show
		// it.
		if(dialog==null){
			dialog=Mdialog.createFilletDialog(this);
		}else{
			dialog.show();
		}
		// The user id comes from the accountImf preferences and defaults to 0 when no id is
		// stored.
		int id =getSharedPreferences("accountImf", MODE_PRIVATE).getInt("id", 0);
		String url="https://api.service.example/cash/apply_cash";
		RequestParams params=new RequestParams();
		params.put("user_id", id);
		params.put("money", money);
		params.put("bank", getIntent().getStringExtra("bank"));
		params.put("cardholder", cardholder);
		params.put("cardnum", getIntent().getStringExtra("card"));
		params.put("password", password);
		params.put("other", other);
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dialog.dismiss();
				try {
					JSONObject json=new JSONObject(responseString);
					// Status is read with getString, which coerces a numeric JSON 1 to "1", so
					// both a string and a number in the reply match.
					if(json.getString("status").equals("1")){
						Utils.showShortToast(getApplicationContext(), json.getString("info"));
						finish();
					}else{
						Utils.showShortToast(getApplicationContext(), json.getString("info"));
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
	
	public String moneyFormat(String money){
		BigDecimal moneyValue=new BigDecimal(money);
		// The pattern "0.00" always gives two decimals and a leading zero, with half-even rounding
		// and the default locale's separator: "5" becomes "5.00", ".5" becomes "0.50", and
		// "12.345" becomes "12.34".
		DecimalFormat decimalFormat=new DecimalFormat("0.00");
		return decimalFormat.format(moneyValue);
	}
}
