/*
 * Holds only a building name, filled by Gson and read through one getter.
 */
package com.jalrivex.fun.bean;

/**
 * 一栋楼(送餐地点)。
 */
public class Builder {
	private String building;// 楼名
	public String getBuilding() {
		return building;
	}

}
