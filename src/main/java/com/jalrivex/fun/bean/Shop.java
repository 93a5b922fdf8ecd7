/*
 * One shop as listed on the home page: id, name, image, sales count, rating and category id, with
 * getters only.
 */
package com.jalrivex.fun.bean;

/**
 * 首页的一个商家。
 */
public class Shop {
	private String shop_id;
	private String shop_name;
	private String shop_img;
	private String shop_number;// 销量
	/**
	 * The rating is the only numeric field; sales and ids stay strings, so callers must parse them
	 * before computing with them.
	 */
	private float shop_avg;// 评分
	private String ids;// 类别 id
	public String getShop_id() {
		return shop_id;
	}
	public String getShop_name() {
		return shop_name;
	}
	public String getShop_img() {
		return shop_img;
	}
	public String getShop_number() {
		return shop_number;
	}
	public float getShop_avg() {
		return shop_avg;
	}
	public String getIds() {
		return ids;
	}

}
