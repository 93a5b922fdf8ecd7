/*
 * One goods entry of a sub-order, holding only its name.
 */
package com.jalrivex.fun.bean;

/**
 * 子订单里的一个商品。
 */
public class OrderItem {
	private String goods_name;
	public String getGoods_name() {
		return goods_name;
	}

}
