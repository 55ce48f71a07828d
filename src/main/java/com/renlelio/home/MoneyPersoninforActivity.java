/*
 * Collects the contact name, phone and ID number for a money request, prefilled from the server
 * for the user id stored in the accountImf preferences. On submit it posts these three values
 * along with the fields carried in the intent extras from MoneyActivity. The server returns a
 * record id, and each photo from the shared Bimp.tempSelectBitmap list is then uploaded against
 * that id, one request at a time. The loading dialog stays open across this whole chain. It closes
 * on any failure, or after the last upload, when the list is cleared and RESULT_OK is returned to
 * the caller.
 */
package com.renlelio.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.R;
import com.renlelio.pub.Mdialog;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.BaseWebActivity;
import com.renlelio.pub.extendsclass.FilletDialog;
import com.renlelio.pub.extendsclass.MyActivity;
import com.renlelio.pub.multiPhoto.utils.Bimp;
import com.renlelio.pub.multiPhoto.utils.ImageItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 办款个人信息填写界面
 */
public class MoneyPersoninforActivity extends MyActivity {
	// 姓名编辑框，电话编辑框，身份证编辑框，同意协议复选框，协议文本框
	private EditText nameEdit, telEdit, idcardEdit;
	private CheckBox agreementBox;
	private TextView agreementText;
	private FilletDialog dialog;
	/**
	 * Index of the next photo to upload. It rises only after a successful upload, so it counts the
	 * photos already sent.
	 */
	private int imgPosition;
	/**
	 * User id read from preferences, 0 if none is stored. It is sent as creat_user_id and used to
	 * fetch saved contact details.
	 */
	private int id;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_money_personinfor);
		setBackButton();
		setMyTitle("个人信息填写");
	}

	@Override
	public void initModule() {
		dialog = Mdialog.createFilletDialog(this);
		nameEdit = (EditText) findViewById(R.id.money_personinfor_name_edit);
		telEdit = (EditText) findViewById(R.id.money_personinfor_tel_edit);
		idcardEdit = (EditText) findViewById(R.id.money_personinfor_idcard_edit);
		agreementBox = (CheckBox) findViewById(R.id.money_personinfor_checkbox);
		agreementText = (TextView) findViewById(R.id.money_agreement_text);
		agreementText.setOnClickListener(this);
		Button btn = (Button) findViewById(R.id.money_personinfor_btn);
		btn.setOnClickListener(this);
	}

	@Override
	public void initData() {
		SharedPreferences sp = this.getSharedPreferences("accountImf", MODE_PRIVATE);
		id = sp.getInt("id", 0);
		// Starts the prefill request. On network failure a toast is shown and the fields stay
		// empty for manual entry.
		getInfoData(id);
	}

	@Override
	public void setSpecialListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 查看办款协议
		case R.id.money_agreement_text:
			String contentUrl = "https://api.service.example/my/money_agreement";
			Bundle bundle = new Bundle();
			bundle.putString("url", contentUrl);
			Intent intent = new Intent(this, BaseWebActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		// 接受按钮
		case R.id.money_personinfor_btn:
			// Each field is checked in turn, and the first empty one, or an unticked agreement
			// box, stops submission with a toast.
			String name = nameEdit.getText().toString().trim();
			if (name.equals("")) {
				Utils.showShortToast(this, R.string.input_name);
				break;
			}
			String tel = telEdit.getText().toString().trim();
			if (tel.equals("")) {
				Utils.showShortToast(this, R.string.input_tel);
				break;
			}
			String idcard = idcardEdit.getText().toString().trim();
			if (idcard.equals("")) {
				Utils.showShortToast(this, "请填写身份证号");
				break;
			}
			if (!agreementBox.isChecked()) {
				Utils.showShortToast(this, "同意并接收办款条款");
				break;
			}
			addPay(name, tel, idcard);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	public void addPay(final String name, final String tel, final String idcard) {
		// The dialog is shown here and dismissed only by a failure branch below or by updateImage
		// when the uploads end.
		dialog.show();
		String url = "https://api.service.example/pay/add_pay";
		// These keys are the ones MoneyActivity puts into the bundle, where time and reward are
		// already formatted.
		Bundle bundle = getIntent().getExtras();
		RequestParams params = new RequestParams();
		params.put("creat_user_id", id);
		params.put("title", bundle.getString("title"));
		params.put("des", bundle.getString("need"));
		params.put("finish_time", bundle.getString("time"));
		params.put("city", bundle.getString("city"));
		params.put("address", bundle.getString("addr"));
		params.put("longitude", bundle.getString("longitude"));
		params.put("latitude", bundle.getString("latitude"));
		params.put("reward", bundle.getString("pay"));
		params.put("linkman", name);
		params.put("linktel", tel);
		params.put("idcard", idcard);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					String status = json.getString("status");
					// Status "1" marks success, and data then holds the new record's id. Inside
					// this callback that id shadows the user id field, and it is what the photos
					// are attached to.
					if (status.equals("1")) {
						int id = json.getInt("data");
						updateImage(id);
					} else {
						dialog.dismiss();
						Utils.showShortToast(getApplicationContext(),
								json.getString("info"));
					}
				} catch (JSONException e) {
					dialog.dismiss();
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

	public void updateImage(final int id) {
		final ArrayList<ImageItem> list = Bimp.tempSelectBitmap;
		final int imgSize = list.size();
		// Recursion drives the uploads: each success increments imgPosition and calls back in.
		// With three photos, indexes 0, 1 and 2 are sent in order, and the fourth call, with
		// imgPosition equal to 3, takes the finishing branch.
		if (imgPosition < imgSize) {
			Bitmap bitmap = list.get(imgPosition).getBitmap();
			// The bitmap is written to a file by Utils.saveBitmapFile so it can be attached as the
			// img part.
			File file = Utils.saveBitmapFile(bitmap);
			String url = "https://api.service.example/order/order_img";
			RequestParams params = new RequestParams();
			params.put("type_id", 2);
			params.put("demand_id", id);
			params.put("from", 0);
			try {
				params.put("img", file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					imgPosition += 1;
					updateImage(id);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					// A failed upload stops the chain. imgPosition keeps its value, and the
					// activity stays open.
					dialog.dismiss();
					Utils.showNetErrorToast(getApplicationContext());
				}
			});
		} else {
			dialog.dismiss();
			// Clearing the shared list empties it for later requests. RESULT_OK makes
			// MoneyActivity show its success toast and open MyMoneyActivity.
			Bimp.tempSelectBitmap.clear();
			setResult(RESULT_OK);
			finish();
		}
	}

	// 查询个人信息
	public void getInfoData(int id) {
		String url = "https://api.service.example/pay/get_user_info";
		RequestParams params = new RequestParams();
		params.put("user_id", id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					String status = json.getString("status");
					// Fields are filled only when status is "1". Any other status or a parse error
					// leaves them as they are.
					if (status.equals("1")) {
						JSONObject data = json.getJSONObject("data");
						String linktel = data.getString("linktel");
						String linkman = data.getString("linkman");
						String idcard = data.getString("idcard");
						nameEdit.setText(linkman);
						telEdit.setText(linktel);
						idcardEdit.setText(idcard);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}
}
