/*
 * Server reply status: an errorCode and a message. OK() is true only for code 1, so 0 or -1 both
 * give false.
 */
package com.quararen.yum.laigao.bean;

/**
 * 服务器返回的结果
 */
public class Result extends BaseModle {
	private static final long serialVersionUID = 1L;

	private int errorCode;
	private String errorMessage;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * errorCode 为 1 表示成功
	 */
	public boolean OK() {
		return errorCode == 1;
	}
}
