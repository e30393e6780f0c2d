/*
 * Wraps a list of NoticeItem and splits its size into messages (type 2) and all other notices.
 */
package com.quararen.yum.laigao.bean;

import java.util.List;

/**
 * 通知汇总
 */
public class Notice extends BaseModle {
	private static final long serialVersionUID = 1L;

	private List<NoticeItem> noticeItems;

	public List<NoticeItem> getNoticeItems() {
		return noticeItems;
	}

	public void setNoticeItems(List<NoticeItem> noticeItems) {
		this.noticeItems = noticeItems;
	}

	/**
	 * 新消息数：type 为 2 的通知
	 */
	public int getMsgCount() {
		int count = 0;
		if (noticeItems != null) {
			for (NoticeItem item : noticeItems) {
				if (item.getType() == 2)
					count++;
			}
		}
		return count;
	}

	/**
	 * 其他新通知数
	 */
	public int getNewsCount() {
		// Example: 5 items with 2 of type 2 give 3 here and 2 from getMsgCount; a null list gives
		// 0 for both.
		return noticeItems == null ? 0 : noticeItems.size() - getMsgCount();
	}
}
