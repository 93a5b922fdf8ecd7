/*
 * One recharge record, holding the amount and the time it was added, both as strings.
 */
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
	public String getAdd_time() {
		return add_time;
	}

}
