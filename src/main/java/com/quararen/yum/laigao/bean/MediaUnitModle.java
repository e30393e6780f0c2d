/*
 * Describes a media unit or shop by its app id, name, icon, description, a status code and a type.
 * Every field has a getter and setter, and status and type are plain ints with no range checks.
 */
package com.quararen.yum.laigao.bean;

/**
 * 媒体单位或店铺（type 3）
 */
public class MediaUnitModle extends BaseModle {
	private static final long serialVersionUID = 1L;

	private int appid;
	private String appname;
	private String appicon;
	private String desc;
	private int status;
	private int type;

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
