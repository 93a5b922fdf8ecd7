/*
 * Gson target for one item in a shop's goods list; everything but num is read-only, and prices and
 * counts stay as strings.
 */
package com.jalrivex.fun.bean;

import java.util.List;

/**
 * 服务器返回的一个商品(ShopInfo.goods 的项)。
 */
public class Dish {
	private String goods_id;
	private String goods_name;
	private String goods_img;
	private String shop_price;// 价格
	private String number;// 已售份数
	private String max_number;// 最大购买数量
	/**
	 * The only field with a setter, so the chosen quantity can be changed after parsing.
	 */
	private String num;// 选择的数量
	private List<Attribute> goods_attr;// 属性列表
	public String getGoods_id() {
		return goods_id;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public String getGoods_img() {
		return goods_img;
	}
	public String getShop_price() {
		return shop_price;
	}
	public String getNumber() {
		return number;
	}
	public String getMax_number() {
		return max_number;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public List<Attribute> getGoods_attr() {
		return goods_attr;
	}

}
