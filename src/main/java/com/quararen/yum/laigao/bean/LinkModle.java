/*
 * A plain text-and-url pair. Unlike the other beans, it does not extend BaseModle.
 */
package com.quararen.yum.laigao.bean;

/**
 * 文章中插入的链接
 */
public class LinkModle {
	private String text;
	private String url;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
