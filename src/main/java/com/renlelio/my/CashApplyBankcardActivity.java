/*
 * First step of a bank-card withdrawal: it collects a card number and an opening bank, then passes
 * both to CashApplyBankcardAmountActivity as the "card" and "bank" extras. The bank is not typed
 * in. Tapping its row opens CashApplyBankListActivity for a result, and onActivityResult writes
 * the chosen name into openbankText, which onClick later reads back.
 */
package com.renlelio.my;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlelio.R;
import com.renlelio.pub.Mconfig;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.MyActivity;

public class CashApplyBankcardActivity extends MyActivity {
	private TextView openbankText;
	private EditText cardEdit;
	
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_cash_apply_bankcard);
		setBackButton();
		setMyTitle("银行卡提现");
	}

	@Override
	public void initModule() {
		cardEdit=(EditText)findViewById(R.id.cash_apply_bankcard_card_edit);
		openbankText=(TextView)findViewById(R.id.cash_apply_bankcard_openbank_text);
		RelativeLayout openbankLayout=(RelativeLayout)findViewById(R.id.cash_apply_bankcard_openbank_layout);
		openbankLayout.setOnClickListener(this);
		Button btn = (Button) findViewById(R.id.cash_apply_bankcard_next_btn);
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
		switch(v.getId()){
			case R.id.cash_apply_bankcard_openbank_layout:
				Intent toBanklist=new Intent(this,CashApplyBankListActivity.class);
				// The request code lets onActivityResult tell this reply apart from others. The
				// list screen must return the chosen name in a "bank" extra.
				startActivityForResult(toBanklist,Mconfig.CASHAPPLYBANKCARD_CASHAPPLYBANKLIST);
				break;
			case R.id.cash_apply_bankcard_next_btn:
				// Both fields are trimmed, so whitespace-only input counts as empty. The card is
				// checked before the bank, so each tap shows at most one toast.
				String cardNum=cardEdit.getText().toString().trim();
				if(cardNum.equals("")){
					Utils.showShortToast(getApplicationContext(), "请输入银行卡号");
				 }else{
					 String bank=openbankText.getText().toString().trim();
					 if(bank.equals("")){
						 Utils.showShortToast(getApplicationContext(), "请选择开户银行");
					 }else{
						 Intent intent=new Intent(this,CashApplyBankcardAmountActivity.class);
						 intent.putExtra("card", cardNum);
						 intent.putExtra("bank", bank);
						 startActivity(intent);
					 }
				 }
				break;
		}
		super.onClick(v);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled pick leaves the previously shown bank text unchanged.
		if (resultCode == RESULT_OK) 
		{ 
			
			switch (requestCode) 
			{ 
				case Mconfig.CASHAPPLYBANKCARD_CASHAPPLYBANKLIST:
					openbankText.setText(data.getStringExtra("bank"));
					break;
			} 
		}
		super.onActivityResult(requestCode, resultCode, data); 
	}
}
