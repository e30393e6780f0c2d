/*
 * Describes one subscribed media member: name, uid, face image, description and signature. id and
 * desc have setters only, so media_uid is the identifier a caller can read back.
 */
package com.quararen.yum.laigao.bean;

/**
 * 订阅的媒体成员
 */
public class MediaMemberModle extends BaseModle {
	private static final long serialVersionUID = 1L;

	private int id;
	private String media_name;
	private int media_uid;
	private String face;
	private String desc;
	private String sign;

	public void setId(int id) {
		this.id = id;
	}

	public String getMedia_name() {
		return media_name;
	}

	public void setMedia_name(String media_name) {
		this.media_name = media_name;
	}

	public int getMedia_uid() {
		return media_uid;
	}

	public void setMedia_uid(int media_uid) {
		this.media_uid = media_uid;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
