/*
 * Summary of one article for a list row: docid, author, title, short description, view count,
 * thumbnail, distance, position, time, source URL, thumb_id and an int isOpen, all set through
 * setters with no checks. views and distance are held as strings, so any number formatting comes
 * from whoever fills them. position, source_url and thumb_id have setters but no getters, so the
 * shown code only writes them.
 */
package com.quararen.yum.laigao.bean;

/**
 * 文章列表项
 */
public class NewsModle extends BaseModle {
	private static final long serialVersionUID = 1L;

	private int docid;
	private int uid;
	private String username;
	private String title;
	private String desc;
	private String views;
	private String thumb;
	private String distance;
	private String position;
	private String ptime;
	private String source_url;
	private int thumb_id;
	private int isOpen;

	public int getDocid() {
		return docid;
	}

	public void setDocid(int docid) {
		this.docid = docid;
	}

	public int getUid() {
		return uid;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPtime() {
		return ptime;
	}

	public void setPtime(String ptime) {
		this.ptime = ptime;
	}

	public void setSource_url(String source_url) {
		this.source_url = source_url;
	}

	public void setThumb_id(int thumb_id) {
		this.thumb_id = thumb_id;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}
}
