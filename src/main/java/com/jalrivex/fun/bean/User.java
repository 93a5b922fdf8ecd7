/*
 * The logged-in user's profile: id, name, sex, birthday, last login, balance and photo path, all
 * kept as strings.
 */
package com.jalrivex.fun.bean;

/**
 * 登录用户。
 */
public class User {
	private String user_id;
	private String name;
	private String sex;
	private String birthday;
	private String last_login;// 上次登录时间
	private String user_money;// 余额
	private String user_photo;// 头像路径
	public String getUser_id() {
		return user_id;
	}
	public String getName() {
		return name;
	}
	/**
	 * Name, sex and birthday are the only fields with setters, so they are the only ones code can
	 * change on a loaded user.
	 */
	public void setName(String name) {
		this.name = name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getLast_login() {
		return last_login;
	}
	/**
	 * The balance is a string; the pay and recharge screens print it as it stands after a currency
	 * sign.
	 */
	public String getUser_money() {
		return user_money;
	}
	public String getUser_photo() {
		return user_photo;
	}

}
