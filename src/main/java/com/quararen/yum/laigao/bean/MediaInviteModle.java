/*
 * Describes an invitation from a media unit: the app's id, name and icon, the media and shop ids,
 * a message, a String status and an invite time. id and invate_time are set but cannot be read
 * back through this class.
 */
package com.quararen.yum.laigao.bean;

/**
 * 媒体单位邀请
 */
public class MediaInviteModle extends BaseModle {
	private static final long serialVersionUID = 1L;

	private int id;
	private int appid;
	private int mediaid;
	private int shopId;
	private String appname;
	private String appicon;
	private String message;
	/**
	 * "-1"、"1"、"2"
	 */
	private String status;
	private String invate_time;

	public void setId(int id) {
		this.id = id;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public int getMediaid() {
		return mediaid;
	}

	public void setMediaid(int mediaid) {
		this.mediaid = mediaid;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getAppicon() {
		return appicon;
	}

	public void setAppicon(String appicon) {
		this.appicon = appicon;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * status is a String, so compare it with equals against the listed values rather than as an
	 * int.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setInvate_time(String invate_time) {
		this.invate_time = invate_time;
	}
}
