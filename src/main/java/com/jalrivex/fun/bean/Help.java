/*
 * Holds an article id and a title fixed at construction; HelpAdapter shows the title.
 */
package com.jalrivex.fun.bean;

/**
 * 帮助中心的一条文章。
 */
public class Help {
	private String article_id;
	private String title;
	public Help(String article_id, String title) {
		this.article_id = article_id;
		this.title = title;
	}
	public String getArticle_id() {
		return article_id;
	}
	public String getTitle() {
		return title;
	}

}
