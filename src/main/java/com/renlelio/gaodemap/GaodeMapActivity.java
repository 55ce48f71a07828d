/*
 * Lets the user confirm or edit an address passed in as the title extra, then returns it together
 * with the caller's coordinates and city, unchanged. Nothing here computes a location; the
 * latitude, longitude and city extras are only relayed back.
 */
package com.renlelio.gaodemap;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renlelio.R;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.MyActivity;

/**
 * 类描述: 选择地址：显示定位到的地址，可修改，确定后返回地址、经纬度和城市
 */
public class GaodeMapActivity extends MyActivity {
	private EditText addrEdit;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_gaode_map);
	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("选择地址");
		addrEdit = (EditText) findViewById(R.id.gaode_map_addr_edit);
	}

	@Override
	public void initData() {
		addrEdit.setText(getIntent().getStringExtra("title"));
	}

	@Override
	public void setSpecialListener() {
		Button confirmBtn = (Button) findViewById(R.id.gaode_map_confirm_btn);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gaode_map_confirm_btn) {
			String addr = addrEdit.getText().toString().trim();
			if (addr.equals("")) {
				Utils.showShortToast(this, "请填写地址");
				return;
			}
			Intent intent = getIntent();
			Intent data = new Intent();
			data.putExtra("addr", addr);
			// Coordinates arrive as doubles and leave as strings. A missing extra becomes 0, so
			// the caller receives "0.0", while 30.25 becomes "30.25".
			data.putExtra("latitude", String.valueOf(intent.getDoubleExtra("latitude", 0)));
			data.putExtra("longitude", String.valueOf(intent.getDoubleExtra("longitude", 0)));
			data.putExtra("city", intent.getStringExtra("city"));
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
