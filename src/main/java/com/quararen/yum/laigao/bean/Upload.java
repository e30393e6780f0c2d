/*
 * Upload reply: the stored file's id and path, a cover that is only set, and a nested Result
 * carrying the server's errorCode and message.
 */
package com.quararen.yum.laigao.bean;

/**
 * 上传结果
 */
public class Upload {
	private int id;
	private String filePath;
	private String cover;
	private Result validate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public Result getValidate() {
		return validate;
	}

	public void setValidate(Result validate) {
		this.validate = validate;
	}
}
