/*
 * Plain data holder for one link entry: an ID, a display name, a picture, a URL and a type, all
 * kept as strings with a getter and setter for each.
 */
package com.jalrivex.fun.bean;

public class Banner {
	private String linkID;
	private String linkname;
	private String linkpic;
	private String linkType;
	public String getLinkname() {
		return linkname;
	}
	public void setLinkname(String linkname) {
		this.linkname = linkname;
	}
	public String getLinkpic() {
		return linkpic;
	}
	public void setLinkpic(String linkpic) {
		this.linkpic = linkpic;
	}
	public String getLinkurl() {
		return linkurl;
	}
	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}
	public String getLinkID() {
		return linkID;
	}
	public void setLinkID(String linkID) {
		this.linkID = linkID;
	}
	public String getLinkType() {
		return linkType;
	}
	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}
	/**
	 * The URL field is declared after its accessors, which Java allows; it starts null like the
	 * other fields until setLinkurl is called.
	 */
	private String linkurl;
	
}
