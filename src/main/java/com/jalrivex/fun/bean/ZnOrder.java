/*
 * A whole order that may span several shops: number, time, total price, status code, portion count
 * and the sub-orders, one per shop.
 */
package com.jalrivex.fun.bean;

import java.util.List;

/**
 * 一个总订单,含各商家的子订单。
 */
public class ZnOrder {
	private String zorder_sn;// 订单号
	private String add_time;
	private String money;// 总价
	private int order_status;// 0 待付款,1 待评价,2 已完成,3 已过期
	/**
	 * Count is an int, unlike the money fields, which stay strings.
	 */
	private int count;// 份数
	private List<Order> order;// 子订单
	public String getZorder_sn() {
		return zorder_sn;
	}
	public String getAdd_time() {
		return add_time;
	}
	public String getMoney() {
		return money;
	}
	public int getOrder_status() {
		return order_status;
	}
	public int getCount() {
		return count;
	}
	public List<Order> getOrder() {
		return order;
	}

}
