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
	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}
	public String getGoods_amount() {
		return goods_amount;
	}
	public void setGoods_amount(String goods_amount) {
		this.goods_amount = goods_amount;
	}
	public List<OrderItem> getGoods() {
		return goods;
	}
	public void setGoods(List<OrderItem> goods) {
		this.goods = goods;
	}

}
