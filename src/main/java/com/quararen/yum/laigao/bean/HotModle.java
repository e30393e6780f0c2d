/*
 * Describes one hot-list entry. type and listType are the two int codes a list row can switch on
 * to choose its content and layout. desc and uid are set but not read through this class.
 */
package com.quararen.yum.laigao.bean;

import java.util.List;

/**
 * 热门列表项
 */
public class HotModle extends BaseModle {
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String desc;
	private int uid;
	private String username;
	/**
	 * 发布时间，秒
	 */
	private String ptime;
	/**
	 * 1 文章，2 直播，3 访谈，4 代言，5 学习直播
	 */
	private int type;
	/**
	 * 0 单图，1 多图（三张以上）
	 */
	private int listType;
	/**
	 * The number of images is not checked against listType here.
	 */
	private List<String> images;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPtime() {
		// Returns the seconds value as a String, which must be parsed before it can be turned into
		// a date.
		return ptime;
	}

	public void setPtime(String ptime) {
		this.ptime = ptime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getListType() {
		return listType;
	}

	public void setListType(int listType) {
		this.listType = listType;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}
}
