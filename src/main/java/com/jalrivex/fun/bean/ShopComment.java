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
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAvgfenshu() {
		return avgfenshu;
	}
	public void setAvgfenshu(String avgfenshu) {
		this.avgfenshu = avgfenshu;
	}

}
