/*
 * Shows withdrawal records in a list, one row per CashApplyEntity, with the boolean type turned
 * into one of two fixed labels.
 */
package com.renlelio.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renlelio.R;
import com.renlelio.entity.CashApplyEntity;

import java.util.List;

/**
 * 类描述: 提现记录：支付宝或银行卡、账号、持卡人
 */
public class CashApplyAdapter extends ArrayAdapter<CashApplyEntity> {
	/**
	 * Kept because getView inflates the row itself instead of relying on ArrayAdapter's default
	 * view.
	 */
	private int resource;

	public CashApplyAdapter(Context context, int resource, List<CashApplyEntity> list) {
		super(context, resource, list);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; all three text fields are set each time, so no old value
		// stays.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		CashApplyEntity entity = getItem(position);
		((TextView) convertView.findViewById(R.id.item_cash_apply_type_text)).setText(entity.isType() ? "支付宝" : "银行卡");
		((TextView) convertView.findViewById(R.id.item_cash_apply_account_text)).setText(entity.getAccount());
		((TextView) convertView.findViewById(R.id.item_cash_apply_name_text)).setText(entity.getName());
		return convertView;
	}
}
