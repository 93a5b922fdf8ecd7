package com.jalrivex.fun.bean;

/**
 * 一条充值记录。
 */
public class RechargeListItem {
	private String amount;// 金额
	private String add_time;
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

}
