/*
 * Pairs the category names with the flattened DishBean rows so both can be returned together; it
 * keeps the given lists by reference, without copying.
 */
package com.jalrivex.fun.bean;

import java.util.List;

/**
 * 类别名列表和展开后的商品行。
 */
public class ListCatNameAndGoods {
	private List<String> catNames;
	private List<DishBean> dishes;
	public ListCatNameAndGoods(List<String> catNames, List<DishBean> dishes) {
		this.catNames = catNames;
		this.dishes = dishes;
	}
	public List<String> getCatNames() {
		return catNames;
	}
	public List<DishBean> getDishes() {
		return dishes;
	}

}
