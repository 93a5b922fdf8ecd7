/*
 * Holds one cart line for LocalCart: the goods, how many units are in the cart, the chosen
 * attribute, and the unit price as a string taken when the line was first created.
 */
package com.jalrivex.fun.bean;

/**
 * 项
 *
 */
public class LocalCartItem {
	private DishBean goods;//商品
	private int count;//商品的数量
	private String goodAttribute;
	private String goodsPrice;
	public String getGoodsPrice() {
		return goodsPrice;
	}
	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
	public String getGoodAttribute() {
		return goodAttribute;
	}
	public void setGoodAttribute(String goodAttribute) {
		this.goodAttribute = goodAttribute;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public DishBean getGoods() {
		return goods;
	}
	public void setGoods(DishBean goods) {
		this.goods = goods;
	}	
	
	
	
}
