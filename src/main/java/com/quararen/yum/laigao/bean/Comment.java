/*
 * Holds one comment with its author, face, text, publish time, optional image and replies. id and
 * authorId can be set but not read back through this class. Each reply is a nested model whose
 * three public fields are assigned directly.
 */
package com.quararen.yum.laigao.bean;

import java.util.List;

/**
 * 评论
 */
public class Comment extends BaseModle {
	private static final long serialVersionUID = 1L;

	private int id;
	private String face;
	private String content;
	private String author;
	private int authorId;
	private String pubDate;
	private String image;
	/**
	 * Null until setReplies is called. getReplies hands out the stored list itself.
	 */
	private List<Reply> replies;

	public void setId(int id) {
		this.id = id;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public List<Reply> getReplies() {
		return replies;
	}

	public void setReplies(List<Reply> replies) {
		this.replies = replies;
	}

	/**
	 * 评论的回复；解析器直接给字段赋值
	 */
	public static class Reply extends BaseModle {
		private static final long serialVersionUID = 1L;

		public String rauthor;
		public String rpubDate;
		public String rcontent;
	}
}
