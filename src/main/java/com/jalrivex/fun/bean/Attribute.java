/*
 * Stores all values, prices and counts as strings, so callers must parse them for arithmetic;
 * attr_id has no setter and comes only from deserialization.
 */
package com.jalrivex.fun.bean;

import java.io.Serializable;

/**
 * 商品的一个属性(尺寸、温度、甜度)或它们的组合;goods_num 是购物车里这个组合的数量。
 * 随 DishBean 放进 Intent,所以也要能序列化。
 */
public class Attribute implements Serializable {
	/**
	 * Fixed serial version: after fields change, old serialized copies still load, with newly
	 * added fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private String attr_id;// 属性类别:162 尺寸,161 温度,163 甜度
	private String attr_value;// 属性值,组合后用逗号连接
	private String attr_price;// 加价,组合后是最终价格
	private String goods_price;// 商品价加属性价
	private String goods_num;// 购物车内数量
	public String getAttr_id() {
		return attr_id;
	}
	public String getAttr_value() {
		return attr_value;
	}
	public void setAttr_value(String attr_value) {
		this.attr_value = attr_value;
	}
	public String getAttr_price() {
		return attr_price;
	}
	public void setAttr_price(String attr_price) {
		this.attr_price = attr_price;
	}
	public String getGoods_price() {
		return goods_price;
	}
	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}
	public String getGoods_num() {
		return goods_num;
	}
	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}

}
