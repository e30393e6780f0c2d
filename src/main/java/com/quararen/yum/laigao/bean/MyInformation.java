/*
 * Holds the user's profile and counters: name, mobile, face, gender, counts of articles, lives,
 * messages and interviews, an is_open flag, a signature, a reward amount and the paypwd flag.
 * Every field has a getter and a setter.
 */
package com.quararen.yum.laigao.bean;

/**
 * 我的资料
 */
public class MyInformation extends BaseModle {
	private static final long serialVersionUID = 1L;

	private String name;
	private String mobile;
	private String face;
	/**
	 * A raw int code; no values are defined in this class.
	 */
	private int gender;
	/**
	 * The counts stay 0 when never set, so 0 can mean either none or not loaded.
	 */
	private int articlecount;
	private int livecount;
	private int msgcount;
	private int interviewcount;
	private int is_open;
	private String sign;
	/**
	 * A float, so amounts with cents may not be exact; format the value before showing it.
	 */
	private float reward;
	private boolean paypwd;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getArticlecount() {
		return articlecount;
	}

	public void setArticlecount(int articlecount) {
		this.articlecount = articlecount;
	}

	public int getLivecount() {
		return livecount;
	}

	public void setLivecount(int livecount) {
		this.livecount = livecount;
	}

	public int getMsgcount() {
		return msgcount;
	}

	public void setMsgcount(int msgcount) {
		this.msgcount = msgcount;
	}

	public int getInterviewcount() {
		return interviewcount;
	}

	public void setInterviewcount(int interviewcount) {
		this.interviewcount = interviewcount;
	}

	public int getIs_open() {
		return is_open;
	}

	public void setIs_open(int is_open) {
		this.is_open = is_open;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public float getReward() {
		return reward;
	}

	public void setReward(float reward) {
		this.reward = reward;
	}

	public boolean isPaypwd() {
		return paypwd;
	}

	public void setPaypwd(boolean paypwd) {
		this.paypwd = paypwd;
	}
}
