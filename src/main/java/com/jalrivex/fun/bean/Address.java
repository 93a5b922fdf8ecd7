/*
 * Holds one delivery address as Gson fills it by JSON field name; the id and full address have no
 * setters, while contact, phone, area and detail can also be set in code.
 */
package com.jalrivex.fun.bean;

/**
 * 收货地址。
 */
public class Address {
	private String address_id;
	private String consignee;// 收货人
	private String mobile;
	private String address;// 完整地址
	private String ds;// 送餐区域
	private String dz;// 详细地址
	public String getAddress_id() {
		return address_id;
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
	public String getDs() {
		return ds;
	}
	public void setDs(String ds) {
		this.ds = ds;
	}
	public String getDz() {
		return dz;
	}
	public void setDz(String dz) {
		this.dz = dz;
	}

}
