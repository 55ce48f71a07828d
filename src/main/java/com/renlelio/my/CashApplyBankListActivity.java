/*
 * Fetches the bank names from the server and returns the tapped one to the caller as the "bank"
 * extra with RESULT_OK. The list adapter is attached only after a successful response. Before
 * that, or after a failure, the list is empty and no item can be tapped.
 */
package com.renlelio.my;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.R;
import com.renlelio.pub.Mconfig;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.MyActivity;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述: 选择开户银行，返回"bank"
 */
public class CashApplyBankListActivity extends MyActivity {
	private ListView bankListview;
	/**
	 * Filled only by the response handler. The click handler reads names from here by position,
	 * which matches the adapter built over the same list.
	 */
	private ArrayList<String> bankList = new ArrayList<String>();

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_cash_apply_bank_list);
	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("选择银行");
		bankListview = (ListView) findViewById(R.id.cash_apply_bank_listview);
	}

	@Override
	public void initData() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Mconfig.BANK_LIST, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject object = new JSONObject(responseString);
					// Any status other than 1 shows the server's info text. A data entry without
					// name throws and ends in the data-error toast, leaving earlier names in
					// bankList but no adapter set.
					if (object.getInt("status") == 1) {
						JSONArray array = object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							bankList.add(array.getJSONObject(i).getString("name"));
						}
						bankListview.setAdapter(new ArrayAdapter<String>(CashApplyBankListActivity.this,
								R.layout.item_hotcity, bankList));
					} else {
						Utils.showShortToast(getApplicationContext(), object.getString("info"));
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}

	@Override
	public void setSpecialListener() {
		bankListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("bank", bankList.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
