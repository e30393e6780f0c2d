/*
 * Fixed pair of a recording's length in seconds, kept as a float so fractions survive, and its
 * file path.
 */
package com.quararen.yum.laigao.bean;

/**
 * 录音：时长（秒）和文件路径
 */
public class Recorder {
	private float time;
	private String filePathString;

	public Recorder(float time, String filePathString) {
		this.time = time;
		this.filePathString = filePathString;
	}

	public float getTime() {
		return time;
	}

	public String getFilePathString() {
		return filePathString;
	}
}
