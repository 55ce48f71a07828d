/*
 * Lets the user choose Alipay or a bank card as the withdrawal method by using two checkboxes as
 * one choice, then opens the matching form. The header text opens the list of past withdrawal
 * applications instead.
 */
package com.renlelio.my;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renlelio.R;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.MyActivity;

/**
 * 申请提现
 * 
 */
public class CashApplyActivity extends MyActivity {
	private CheckBox alipayBox;
	private CheckBox bankcardBox;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_cash_apply);
		setBackButton();
		setMyTitle("提现方式");
	}

	@Override
	public void initModule() {
		TextView applyTextBtn = (TextView) findViewById(R.id.header_cash_apply_text);
		applyTextBtn.setVisibility(View.VISIBLE);
		applyTextBtn.setOnClickListener(this);
		alipayBox = (CheckBox) findViewById(R.id.cash_apply_alipay_checkbox);
		alipayBox.setOnClickListener(this);
		bankcardBox = (CheckBox) findViewById(R.id.cash_apply_bankcard_checkbox);
		bankcardBox.setOnClickListener(this);

		Button btn = (Button) findViewById(R.id.cash_apply_next_btn);
		btn.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void setSpecialListener() {
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.cash_apply_alipay_checkbox:
			// A click always leaves the tapped box checked, even if the tap would have unchecked
			// it, and clears the other box, so at most one method stays selected.
			alipayBox.setChecked(true);
			bankcardBox.setChecked(false);
			break;
		case R.id.cash_apply_bankcard_checkbox:
			alipayBox.setChecked(false);
			bankcardBox.setChecked(true);
			break;
		case R.id.cash_apply_next_btn:
			// The default of 1 treats a missing extra as non-zero; only an explicit 0 stops here.
			// A "0.00" balance in CashActivity sends 0 and shows the toast, while "12.50" sends
			// nothing and continues.
			int balance = getIntent().getIntExtra("balance", 1);
			if (balance == 0) {
				Utils.showShortToast(getApplicationContext(), "余额为0");
			} else {
				// When Alipay is not checked, including when neither box is checked, the bank card
				// form opens.
				if (alipayBox.isChecked()) {
					intent = new Intent(this, CashApplyAlipayActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(this, CashApplyBankcardActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.header_cash_apply_text:
			intent = new Intent(this, CashApplyListActivity.class);
			startActivity(intent);
		}
		super.onClick(v);
	}
}
