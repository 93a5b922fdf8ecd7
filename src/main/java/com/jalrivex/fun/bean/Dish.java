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
	private String num;// 选择的数量
	private List<Attribute> goods_attr;// 属性列表
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public String getGoods_img() {
		return goods_img;
	}
	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}
	public String getShop_price() {
		return shop_price;
	}
	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getMax_number() {
		return max_number;
	}
	public void setMax_number(String max_number) {
		this.max_number = max_number;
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
	public void setGoods_attr(List<Attribute> goods_attr) {
		this.goods_attr = goods_attr;
	}

}
