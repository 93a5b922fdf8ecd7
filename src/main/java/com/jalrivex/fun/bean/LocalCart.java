/*
 * Keeps a shopping cart in memory, grouped first by the goods' shop name and then by a
 * "goodsId,goodsAttribute" key, with a running item count and price total kept beside the map.
 * addCart and delCart are the paths that keep the map and both totals in step, one unit per call.
 * isIncart reads the unit count of a key across all shops. The setters overwrite the map or the
 * totals directly and do not recompute one from the other.
 */
package com.jalrivex.fun.bean;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 系统购物车
 */
public class LocalCart {

	/**
	 * Outer key is goods.getShopName(); inner key joins id and attribute with a comma, e.g. id
	 * "12" and attribute "large" give "12,large".
	 */
	private Map<String, Map<String, LocalCartItem>> cart = new HashMap<String, Map<String, LocalCartItem>>(); // 购物车内商品的集合
	private int totalCount; // 商品总数量
	private double totalPrice; // 商品总价格
	private Address address;// 地址

	/**
	 * Walks every shop group and returns the count from the first group whose map holds the key;
	 * returns 0 when no group holds it.
	 */
	public int isIncart(String goodsId, String goodsAttribute) {
		int count = 0;
		Iterator iter = cart.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Map<String, LocalCartItem> item = (Map<String, LocalCartItem>) entry
					.getValue();
			if (item.containsKey(goodsId + "," + goodsAttribute)) {
				return item.get(goodsId + "," + goodsAttribute).getCount();
			}
		}
		return count;
	}

	/**
	 * 清空购物车
	 */
	public void clearCart() {
		// Resets both totals and empties the map; the stored address is left as it is.
		this.totalCount = 0;
		this.totalPrice = 0.0;
		cart.clear();
	}

	public void addCart(String goodsId, String goodsAttribute,
			double goodsPrice, DishBean goods) {
		this.totalCount = totalCount + 1;
		// The sum is done in BigDecimal and turned back into a double, e.g. total 12.5 plus price
		// 3.0 gives 15.5.
		BigDecimal b1 = new BigDecimal(Double.toString(totalPrice));
		BigDecimal b2 = new BigDecimal(goodsPrice);
		this.totalPrice = b1.add(b2).doubleValue();

		// 设置购物车项
		if (cart.containsKey(goods.getShopName())) {
			Map<String, LocalCartItem> item = cart.get(goods.getShopName());
			// 把商品增加到购物车项
			if (item.containsKey(goodsId + "," + goodsAttribute)) {
				// 商品数量追加
				LocalCartItem cartItem = item.get(goodsId + ","
						+ goodsAttribute);
				// An existing line only gains one unit; its stored price stays the one recorded on
				// the first add.
				cartItem.setCount(cartItem.getCount() + 1);

			} else {
				// 商品不存在该购物车项内
				LocalCartItem cartItem = new LocalCartItem();
				cartItem.setCount(1);
				cartItem.setGoods(goods);
				// The price is kept as text, e.g. 12.5 becomes "12.5".
				cartItem.setGoodsPrice(goodsPrice + "");
				cartItem.setGoodAttribute(goodsAttribute);
				item.put(goodsId + "," + goodsAttribute, cartItem);

			}

		} else {
			// 购物车没有该购物车项
			Map<String, LocalCartItem> item2 = new HashMap<String, LocalCartItem>();
			// 把商品增加到购物车项
			LocalCartItem cartItem2 = new LocalCartItem();
			cartItem2.setCount(1);
			cartItem2.setGoods(goods);
			cartItem2.setGoodsPrice(goodsPrice+"");
			cartItem2.setGoodAttribute(goodsAttribute);
			item2.put(goodsId + "," + goodsAttribute, cartItem2);
			cart.put(goods.getShopName(), item2);

		}
	}

	/**
	 * Changes nothing unless both the shop group and the key exist, so removing goods that were
	 * never added leaves the totals untouched.
	 */
	public void delCart(String goodsId, String goodsAttribute,
			double goodsPrice, DishBean goods) {
		if (cart.containsKey(goods.getShopName())) {
			Map<String, LocalCartItem> item = cart.get(goods.getShopName());
			if (item.containsKey(goodsId + "," + goodsAttribute)) {
				// 重新设置商品的数量
				this.totalCount = this.totalCount - 1;

				BigDecimal b1 = new BigDecimal(Double.toString(totalPrice));
				BigDecimal b2 = new BigDecimal(goodsPrice);
				totalPrice = b1.subtract(b2).doubleValue();

				LocalCartItem cartItem = item.get(goodsId + ","
						+ goodsAttribute);
				// A line at count 1 is removed rather than set to 0, and its shop group is dropped
				// once empty, so the map never keeps empty lines or groups.
				if (cartItem.getCount() == 1) {
					item.remove(goodsId + "," + goodsAttribute);
					if (item.size() == 0) {
						cart.remove(goods.getShopName());
					}
				} else {
					cartItem.setCount(cartItem.getCount() - 1);
				}
			}
		}
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	/**
	 * Setting a total here does not touch the map, so the totals can stop matching the items.
	 */
	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public Map<String, Map<String, LocalCartItem>> getCart() {
		return cart;
	}

	/**
	 * Replaces the whole map without recomputing totalCount or totalPrice.
	 */
	public void setCart(Map<String, Map<String, LocalCartItem>> cart) {
		this.cart = cart;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

}
