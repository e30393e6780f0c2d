/*
 * Signed-in user record: uid, mobile, name, face, an int groupid, the password, a remember-me
 * flag, a string list uc_js, and a nested Result with the server's errorCode and message. It has
 * plain accessors only and does no checking or conversion. uc_js can be set but has no getter, so
 * the shown code only writes it.
 */
package com.quararen.yum.laigao.bean;

import java.util.List;

/**
 * 登录用户
 */
public class User extends BaseModle {
	private static final long serialVersionUID = 1L;

	private int uid;
	private String mobile;
	private String name;
	private String face;
	/**
	 * 3 可发布学习直播
	 */
	private int groupid;
	private String pwd;
	private boolean rememberMe;
	private List<String> uc_js;
	private Result validate;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public boolean isRememberMe() {
		return rememberMe;
	}

	public void setRememberMe(boolean rememberMe) {
		this.rememberMe = rememberMe;
	}

	public void setUc_js(List<String> uc_js) {
		this.uc_js = uc_js;
	}

	public Result getValidate() {
		return validate;
	}

	public void setValidate(Result validate) {
		this.validate = validate;
	}
}
