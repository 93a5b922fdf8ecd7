/*
 * One cart row is either a shop heading or a goods line, decided by type. Heading rows use
 * cat_name, and goods rows use the goods fields, with all amounts kept as strings.
 */
package com.jalrivex.fun.bean;

/**
 * 购物车列表的一行:type 1 是商家标题(cat_name),type 0 是商品。
 */
public class CartItem {
	/**
	 * Defaults to 0, so a new CartItem is a goods row until setType(1) marks it as a heading.
	 */
	private int type;
	private String cat_name;// 商家名
	private String goods_id;
	private String goods_name;
	private String goods_img;
	private String goods_number;// 数量
	private String goods_price;// 单价
	private String goods_attr;// 选中的属性
	/**
	 * Links the row back to the list item it came from, so the full item data is at hand from the
	 * cart.
	 */
	private DishBean dish;
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getCat_name() {
		return cat_name;
	}
	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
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
	public String getGoods_number() {
		return goods_number;
	}
	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}
	public String getGoods_price() {
		return goods_price;
	}
	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}
	public String getGoods_attr() {
		return goods_attr;
	}
	public void setGoods_attr(String goods_attr) {
		this.goods_attr = goods_attr;
	}
	public DishBean getDish() {
		return dish;
	}
	public void setDish(DishBean dish) {
		this.dish = dish;
	}

}
