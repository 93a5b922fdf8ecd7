package com.jalrivex.fun.bean;

import java.util.List;

/**
 * 订单详情。
 */
public class OrderDetail {
	private String zorder_sn;
	private String money;
	private String add_time;
	private String consignee;
	private String mobile;
	private String address;
	private String best_day;// 送达日期
	private String best_time;// 送达时间
	private List<OrderDish> goods;
	private ShopComment comment;// 我的评价,没有时为空
	public String getZorder_sn() {
		return zorder_sn;
	}
	public void setZorder_sn(String zorder_sn) {
		this.zorder_sn = zorder_sn;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getConsignee() {
		return consignee;
	}
	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBest_day() {
		return best_day;
	}
	public void setBest_day(String best_day) {
		this.best_day = best_day;
	}
	public String getBest_time() {
		return best_time;
	}
	public void setBest_time(String best_time) {
		this.best_time = best_time;
	}
	public List<OrderDish> getGoods() {
		return goods;
	}
	public void setGoods(List<OrderDish> goods) {
		this.goods = goods;
	}
	public ShopComment getComment() {
		return comment;
	}
	public void setComment(ShopComment comment) {
		this.comment = comment;
	}

}
