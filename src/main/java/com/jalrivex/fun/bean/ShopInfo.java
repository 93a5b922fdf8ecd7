/*
 * One product category of a shop, with its name, its delivery time and the list of dishes in it.
 */
package com.jalrivex.fun.bean;

import java.util.List;

/**
 * 商家的一个商品类别和其中的商品。
 */
public class ShopInfo {
	private String cat_name;
	private String app_pssj;// 配送时间
	private List<Dish> goods;
	public String getCat_name() {
		return cat_name;
	}
	public String getApp_pssj() {
		return app_pssj;
	}
	public List<Dish> getGoods() {
		return goods;
	}

}
