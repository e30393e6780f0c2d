/*
 * Describes one message between two parties: an id, title, content, time, both parties' ids and
 * names, and a status, all as Strings. Only title, content, time and targetName can be read back;
 * the rest are set-only in this class.
 */
package com.quararen.yum.laigao.bean;

/**
 * 消息
 */
public class MsgModle extends BaseModle {
	private static final long serialVersionUID = 1L;

	private String messageId;
	private String title;
	private String content;
	/**
	 * time stays a String as received and must be parsed before sorting or date math.
	 */
	private String time;
	private String myId;
	private String myName;
	private String targetId;
	private String targetName;
	private String status;

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setMyId(String myId) {
		this.myId = myId;
	}

	public void setMyName(String myName) {
		this.myName = myName;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
