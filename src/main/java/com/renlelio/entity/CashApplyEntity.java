/*
 * Mutable holder for one withdrawal record; CashApplyAdapter maps the boolean type to one of two
 * channel labels and shows account and name as given.
 */
package com.renlelio.entity;

/**
 * 类描述: 提现记录：type为true是支付宝，false是银行卡
 */
public class CashApplyEntity {
	private boolean type;
	private String account;
	private String name;

	public boolean isType() {
		return type;
	}

	public void setType(boolean type) {
		this.type = type;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
