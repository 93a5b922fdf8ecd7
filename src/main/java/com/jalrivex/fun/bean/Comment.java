/*
 * Value object for one rating entry: an order time string, four float scores named fen1 to fen4,
 * and free text content, each exposed through a plain getter and setter.
 */
package com.jalrivex.fun.bean;

public class Comment {
	private String order_time;
	/**
	 * Primitive floats default to 0, so a score that was never set reads as 0 rather than null.
	 */
	private float fen1,fen2,fen3,fen4;
	private String content;
	public String getOrder_time() {
		return order_time;
	}
	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}
	public float getFen1() {
		return fen1;
	}
	public void setFen1(float fen1) {
		this.fen1 = fen1;
	}
	public float getFen2() {
		return fen2;
	}
	public void setFen2(float fen2) {
		this.fen2 = fen2;
	}
	public float getFen3() {
		return fen3;
	}
	public void setFen3(float fen3) {
		this.fen3 = fen3;
	}
	public float getFen4() {
		return fen4;
	}
	public void setFen4(float fen4) {
		this.fen4 = fen4;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

}
