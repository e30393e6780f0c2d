/*
 * Launch-screen image details filled through setters only: an update flag, the image's download
 * URL, and start and end dates kept as unparsed strings.
 */
package com.quararen.yum.laigao.bean;

/**
 * 启动页图片
 */
public class WelcomeImage {
	private boolean update;
	private String downloadUrl;
	private String startDate;
	private String endDate;

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
