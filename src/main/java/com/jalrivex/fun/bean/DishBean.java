/*
 * One row of the flattened goods list: the same class serves as a category heading or a goods
 * line, so one list and one adapter can hold both. Heading rows use cat_name, cat_pssj and
 * order_num, and goods rows use the goods fields. Any row can also record its index_count.
 */
package com.jalrivex.fun.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品列表的一行:type 1 是类别标题,type 0 是商品。
 * 要放进 Intent 传给商品详情,所以实现 Serializable。
 */
public class DishBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to 0, so a row is a goods line unless setType(1) is called.
	 */
	private int type;// 0 商品,1 类别标题
	private int order_num;// 类别序号
	/**
	 * Not set automatically; whoever builds the list must fill it for it to match the real
	 * position.
	 */
	private int index_count;// 在列表中的位置
	private String cat_name;// 类别名
	/**
	 * There is no getter, so the value is only carried along with the object, for example through
	 * serialization.
	 */
	private String cat_pssj;// 配送时间
	private String goods_id;
	private String goods_name;
	private String goods_img;
	private String shop_price;
	private String number;// 已售份数
	private String max_number;// 最大购买数量
	private String num;// 选择的数量
	private String shopName;// 所属商家名
	/**
	 * Not transient, so Attribute must stay Serializable for the whole bean to be passed in an
	 * Intent.
	 */
	private List<Attribute> goods_attr;// 组合后的属性
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getOrder_num() {
		return order_num;
	}
	public void setOrder_num(int order_num) {
		this.order_num = order_num;
	}
	public int getIndex_count() {
		return index_count;
	}
	public void setIndex_count(int index_count) {
		this.index_count = index_count;
	}
	public String getCat_name() {
		return cat_name;
	}
	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}
	public void setCat_pssj(String cat_pssj) {
		this.cat_pssj = cat_pssj;
	}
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
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public List<Attribute> getGoods_attr() {
		return goods_attr;
	}
	public void setGoods_attr(List<Attribute> goods_attr) {
		this.goods_attr = goods_attr;
	}

}
