/*
 * Describes one interview: the owner (uid, username), the other party (toUid, toUsername,
 * toUserFace), title and description, a thumbnail and a long image each paired with an id, and
 * isOpen and status codes. Unlike InterviewDataModle it does not implement Parcelable.
 */
package com.quararen.yum.laigao.bean;

/**
 * 访谈
 */
public class InterviewModle extends BaseModle {
	private static final long serialVersionUID = 1L;

	private int id;
	private int uid;
	private String username;
	private int toUid;
	private String toUsername;
	private String toUserFace;
	private String title;
	private String desc;
	private String thumb;
	private String longImg;
	/**
	 * ptime and toUserFace have setters but no getters in this class.
	 */
	private String ptime;
	/**
	 * These ids are set separately from the thumb and longImg paths, so nothing here keeps a path
	 * and its id consistent.
	 */
	private int thumb_id;
	private int longimg_id;
	private int isOpen;
	/**
	 * status is an int here, while MediaInviteModle keeps its status as a String.
	 */
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public int getToUid() {
		return toUid;
	}

	public void setToUid(int toUid) {
		this.toUid = toUid;
	}

	public String getToUsername() {
		return toUsername;
	}

	public void setToUsername(String toUsername) {
		this.toUsername = toUsername;
	}

	public void setToUserFace(String toUserFace) {
		this.toUserFace = toUserFace;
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

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getLongImg() {
		return longImg;
	}

	public void setLongImg(String longImg) {
		this.longImg = longImg;
	}

	public void setPtime(String ptime) {
		this.ptime = ptime;
	}

	public int getThumb_id() {
		return thumb_id;
	}

	public void setThumb_id(int thumb_id) {
		this.thumb_id = thumb_id;
	}

	public int getLongimg_id() {
		return longimg_id;
	}

	public void setLongimg_id(int longimg_id) {
		this.longimg_id = longimg_id;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
