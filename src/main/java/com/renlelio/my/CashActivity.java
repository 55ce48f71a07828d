/*
 * Shows the balance received as a string extra and opens the withdrawal-method screen, passing an
 * explicit zero balance when it is empty.
 */
package com.renlelio.my;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlelio.R;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.MyActivity;

/**
 * 我的余额
 * 
 */
public class CashActivity extends MyActivity {
	private String balance;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_cash);
		setBackButton();
		setMyTitle("我的余额");
	}

	@Override
	public void initModule() {
		TextView balanceText = (TextView) findViewById(R.id.cash_apply_balance_text);
		// The text is shown exactly as received, with a ¥ prefix.
		balance = getIntent().getStringExtra("balance");
		balanceText.setText("¥" + balance);

		Button btn = (Button) findViewById(R.id.cash_apply_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zero is detected by exact text, so "0", "0.0" and "0.00" match, but a value such
				// as "0.000" counts as non-zero.
				if (balance.equals("0") || balance.equals("0.0")
						|| balance.equals("0.00")) {
					Utils.showShortToast(getApplicationContext(), "余额为0");
					Intent intent = new Intent(CashActivity.this,
							CashApplyActivity.class);
					// The next screen reads this int extra and blocks the withdrawal on 0; the
					// non-zero branch sends no extra at all.
					intent.putExtra("balance", 0);
					startActivity(intent);
				} else {
					Intent intent = new Intent(CashActivity.this,
							CashApplyActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void initData() {
	}

	@Override
	public void setSpecialListener() {
	}
}
