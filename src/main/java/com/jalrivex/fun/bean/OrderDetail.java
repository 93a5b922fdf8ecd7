/*
 * Holds one order's full detail: order number, amount, time placed, the consignee's name, phone
 * and address, the wished delivery day and time, the dishes bought and the user's own comment. The
 * fields have getters only, so they are filled reflectively, as a JSON library does, and no method
 * here changes them.
 */
package com.jalrivex.fun.bean;

import java.util.List;

/**
 * 订单详情。
 */
public class OrderDetail {
	private String zorder_sn;
	private String money;
	private String add_time;
	private String consignee;
	private String mobile;
	private String address;
	private String best_day;// 送达日期
	private String best_time;// 送达时间
	private List<OrderDish> goods;
	private ShopComment comment;// 我的评价,没有时为空
	public String getZorder_sn() {
		return zorder_sn;
	}
	public String getMoney() {
		return money;
	}
	public String getAdd_time() {
		return add_time;
	}
	public String getConsignee() {
		return consignee;
	}
	public String getMobile() {
		return mobile;
	}
	public String getAddress() {
		return address;
	}
	public String getBest_day() {
		return best_day;
	}
	public String getBest_time() {
		return best_time;
	}
	public List<OrderDish> getGoods() {
		return goods;
	}
	public ShopComment getComment() {
		return comment;
	}

}
