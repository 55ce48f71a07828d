/*
 * Searches cities on the server as the user types and returns the picked one to the calling
 * screen. Every text change, and the keyboard search action, posts the current text. Each reply
 * replaces searchCityList with "name,parent" strings and rebinds a new CityAdapter. Tapping a row
 * returns the part before the first comma as the "city" extra with RESULT_OK, which
 * CityActivity.onActivityResult then saves. Back leaves with no result and no transition
 * animation.
 */
package com.renlelio.home;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.R;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.MyActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySearchActivity extends MyActivity {

	private EditText searchEdit;
	/**
	 * Each entry is "name,parentName"; a list view position indexes straight into it.
	 */
	private List<String> searchCityList;
	private ListView searchCityListview;
	
	@Override
	public void onCreate() {
		this.setContentView(R.layout.activity_city_search);
	}

	@Override
	public void initModule() {
		searchCityList = new ArrayList<String>();
		
		final View toBackLayout = findViewById(R.id.city_search_header_toBack_layout);
		toBackLayout.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.city_search_edit);
		searchCityListview = (ListView) findViewById(R.id.city_search_listview);
	}

	@Override
	public void initData() {
	}

	@Override
	public void setSpecialListener() {
		// One request is posted per text change, including when the text becomes empty.
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				citySearch();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable e) {

			}
		});

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					citySearch();
				}
				// Returning false lets the platform continue its default handling of the editor
				// action.
				return false;
			}
		});
		
		searchCityListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Index 0 is the city name, because name was put before the comma when the entry
				// was built.
				final String[] lineSplit = searchCityList.get(position).split(",");
				final Intent intent = new Intent();
				intent.putExtra("city", lineSplit[0].trim());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.city_search_header_toBack_layout:
			finish();
			this.overridePendingTransition(0, 0);
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * Posts the current text as "name". Status 1 fills the rows, and any other status yields an
	 * empty list. A JSON error shows a toast and keeps only the rows parsed before the failure.
	 */
	public void citySearch() {

		final AsyncHttpClient client = new AsyncHttpClient();
		final String url = "https://api.cityapp.example/home/search_city";
		RequestParams params = new RequestParams();

		params.put("name", searchEdit.getText());
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// Cleared before parsing, so each reply replaces the previous results rather than
				// adding to them.
				searchCityList.clear();
				try {
					final JSONObject jsonObject = new JSONObject(responseString);
					final int status = jsonObject.getInt("status");

					if (status == 1) {
						final JSONArray array = jsonObject.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							final JSONObject object = array.getJSONObject(i);
							final String name = object.getString("name");
							final String parentName = object.getString("parent_name");
							searchCityList.add(name + "," + parentName);
						}
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
				// The adapter is rebuilt even after an error or a non-1 status, so the list always
				// reflects the latest reply.
				final CityAdapter adapter = new CityAdapter(CitySearchActivity.this,
								R.layout.item_hotcity, searchCityList);
				searchCityListview.setAdapter(adapter);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Utils.showNetErrorToast(getApplicationContext());
			}
		});

	}

	@Override
	public void onBackPressed() {
		// finish() and the animation override run before super.onBackPressed, so the screen closes
		// with no transition.
		finish();
		this.overridePendingTransition(0, 0);
		super.onBackPressed();
	}
}
