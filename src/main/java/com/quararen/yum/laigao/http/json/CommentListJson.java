/*
 * Parses a comment list response. Each element of the "data" array becomes a Comment with its
 * author, content, time and image, and an optional "replys" array becomes its Reply list through
 * readReplyList. The parsed list is also kept in the public commentModles field of the shared
 * instance that instance() creates on first use.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.Comment;
import com.quararen.yum.laigao.bean.Comment.Reply;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListJson extends JsonPacket {
	public static CommentListJson commentListJson = null;
	/**
	 * Each call fills a new list, so a later call leaves what an earlier caller received.
	 */
	public List<Comment> commentModles = new ArrayList<Comment>();

	public CommentListJson(Context context) {
		super(context);

	}

	public static CommentListJson instance(Context context) {
		if (commentListJson == null)
			commentListJson = new CommentListJson(context);
		return commentListJson;
	}

	/**
	 * Only null or empty input returns null. Any other input returns the list even when parsing
	 * fails, holding the comments finished before the failure, so a response without a "data"
	 * array gives an empty list rather than null.
	 */
	public List<Comment> readJsonCommentListModles(String res) {
		commentModles = new ArrayList<Comment>();
		if (res != null && !res.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(res);
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					Comment commentModle = new Comment();
					JSONObject js = jsonArray.getJSONObject(i);
					// Replies are read before the comment's own fields. A bad reply array
					// therefore stops the whole list at this comment, and that comment is not
					// added.
					if (js.has("replys")) {

						List<Reply> replies = new ArrayList<Reply>();
						JSONArray replyArray = js.getJSONArray("replys");
						replies = readReplyList(replyArray);
						commentModle.setReplies(replies);

					}
					int id = getInt("id", js);
					String face = getString("face", js);
					String content = getString("dp_content", js);
					String author = getString("user_name", js);
					int authorId = getInt("uid", js);
					String pubDate = getString("dp_time", js);
					String imgurl = getString("image", js);
					commentModle.setId(id);
					commentModle.setFace(face);
					commentModle.setContent(content);
					commentModle.setAuthor(author);
					commentModle.setAuthorId(authorId);
					commentModle.setPubDate(pubDate);
					commentModle.setImage(imgurl);
					commentModles.add(commentModle);
				}
			} catch (Exception e) {

			} finally {
				System.gc();
			}
			return commentModles;
		}
		return null;
	}

	/**
	 * Copies the three reply fields of each element in array order. It throws instead of skipping,
	 * so an element that is not a JSON object ends the caller's loop.
	 */
	public List<Reply> readReplyList(JSONArray jsonArray) throws Exception {
		List<Reply> replyList = new ArrayList<Reply>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Reply reply = new Reply();
			reply.rauthor = getString("rauthor", jsonObject);
			reply.rpubDate = getString("rpubDate", jsonObject);
			reply.rcontent = getString("rcontent", jsonObject);
			replyList.add(reply);
		}
		return replyList;
	}

}
