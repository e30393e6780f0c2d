/*
 * Holds a push message's title, text, after_open, activity and a map of string extras. Fields are
 * filled through setters, and there are no getters.
 */
package com.quararen.yum.laigao.bean;

import java.util.Map;

/**
 * 推送消息
 */
public class UMessageModle {
	private String title;
	private String text;
	private String after_open;
	private String activity;
	private Map<String,String> extra;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setAfter_open(String after_open) {
		this.after_open = after_open;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public void setExtra(Map<String,String> extra) {
		this.extra = extra;
	}
}
