/*
 * One dish line of an order's detail, with name, price and quantity all kept as strings and
 * exposed through getters only.
 */
package com.jalrivex.fun.bean;

/**
 * 订单详情里的一个商品。
 */
public class OrderDish {
	private String goods_name;
	private String goods_price;
	private String goods_number;// 数量
	public String getGoods_name() {
		return goods_name;
	}
	public String getGoods_price() {
		return goods_price;
	}
	public String getGoods_number() {
		return goods_number;
	}

}
