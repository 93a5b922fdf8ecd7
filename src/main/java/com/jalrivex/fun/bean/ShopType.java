/*
 * One shop category shown on the home page: its id, name and icon address, all as strings.
 */
package com.jalrivex.fun.bean;

/**
 * 首页的商家类别。
 */
public class ShopType {
	private String type;// 类别 id
	private String ad_name;// 类别名
	private String ad_code;// 图标地址
	public String getType() {
		return type;
	}
	public String getAd_name() {
		return ad_name;
	}
	public String getAd_code() {
		return ad_code;
	}

}
