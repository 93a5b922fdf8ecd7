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
	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}
	public String getApp_pssj() {
		return app_pssj;
	}
	public void setApp_pssj(String app_pssj) {
		this.app_pssj = app_pssj;
	}
	public List<Dish> getGoods() {
		return goods;
	}
	public void setGoods(List<Dish> goods) {
		this.goods = goods;
	}

}
