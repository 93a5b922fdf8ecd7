/*
 * One comment on a shop: who wrote it, when, the text and the average score, all strings behind
 * getters.
 */
package com.jalrivex.fun.bean;

/**
 * 商家的一条评价。
 */
public class ShopComment {
	private String user_name;
	private String add_time;
	private String content;
	private String avgfenshu;// 平均分
	public String getUser_name() {
		return user_name;
	}
	public String getAdd_time() {
		return add_time;
	}
	public String getContent() {
		return content;
	}
	public String getAvgfenshu() {
		return avgfenshu;
	}

}
