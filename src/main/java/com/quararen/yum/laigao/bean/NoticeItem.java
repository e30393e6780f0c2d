/*
 * One notice: an id, an int type code, title and content, plus a detailId that is only set.
 * Notice.getMsgCount counts the items whose type is 2.
 */
package com.quararen.yum.laigao.bean;

/**
 * 通知
 */
public class NoticeItem extends BaseModle {
	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * 2 消息
	 */
	private int type;
	private String title;
	private String content;
	private int detailId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDetailId(int detailId) {
		this.detailId = detailId;
	}
}
