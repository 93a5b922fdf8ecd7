/*
 * Gson target for one shop's part of an order: shop name, amount as a string and its item list,
 * all read-only.
 */
package com.jalrivex.fun.bean;

import java.util.List;

/**
 * 一个商家的子订单。
 */
public class Order {
	private String cat_name;// 商家名
	private String goods_amount;// 价格
	private List<OrderItem> goods;
	public String getCat_name() {
		return cat_name;
	}
	public String getGoods_amount() {
		return goods_amount;
	}
	public List<OrderItem> getGoods() {
		return goods;
	}

}
