/*
 * Profile of a reporter: uid, name, face, self-introduction and an int status, held as a plain
 * bean with getters and setters and no logic. No value of status is given a meaning in this code.
 */
package com.quararen.yum.laigao.bean;

/**
 * 记者（用户）
 */
public class Reporter extends BaseModle {
	private static final long serialVersionUID = 1L;

	private int uid;
	private String username;
	private String face;
	private String introduce;
	private int status;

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

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
