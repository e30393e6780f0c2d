/*
 * Parses one news article reply into a NewsDetailModle: readJsonNewsModles takes the "data" object
 * from the text and hands it to readNewsModle, which copies the scalar fields and then the
 * optional video and image list, the latter built by readImgList. The result is also kept in the
 * newsDetailModle field of the shared instance returned by instance().
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.ImageModle;
import com.quararen.yum.laigao.bean.NewsDetailModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDetailJson extends JsonPacket {
	public static NewsDetailJson newDetailJson;
	/**
	 * Holds the detail from the latest call of readJsonNewsModles; a parse failure sets it to
	 * null, while null or empty input returns null and leaves it as it was.
	 */
	public NewsDetailModle newsDetailModle;

	public NewsDetailJson(Context context) {
		super(context);
	}

	/**
	 * Built on the first call; later calls return the same object and ignore their Context.
	 */
	public static NewsDetailJson instance(Context context) {
		if (newDetailJson == null)
			newDetailJson = new NewsDetailJson(context);
		return newDetailJson;
	}

	public NewsDetailModle readJsonNewsModles(String res) {
		try {
			if (res == null || res.equals("")) {
				return null;
			} else {
				JSONObject jsonObject = new JSONObject(res);
				// The article fields sit under "data"; a reply without it throws into the catch
				// below.
				jsonObject = jsonObject.getJSONObject("data");
				newsDetailModle = readNewsModle(jsonObject);
			}
		} catch (Exception e) {
			// no such article (or a bad answer): null, not the detail parsed last
			newsDetailModle = null;
		} finally {
			System.gc();
		}
		return newsDetailModle;
	}

	/**
	 * 照片列表短
	 */
	public List<ImageModle> readImgList(JSONArray jsonArray) throws Exception {
		List<ImageModle> imgList = new ArrayList<>();
		// Each element yields one ImageModle, its id from "id" and its path from "src"; the list
		// keeps the array's order and is empty for an empty array.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject js = jsonArray.getJSONObject(i);
			ImageModle imageModle = new ImageModle();
			imageModle.setId(getString("id", js));
			imageModle.setPath(getString("src", js));
			imgList.add(imageModle);
		}
		return imgList;
	}

	public NewsDetailModle readNewsModle(JSONObject jsonObject)
			throws Exception {
		NewsDetailModle newsDetailModle = new NewsDetailModle();
		newsDetailModle.setId(getInt("id", jsonObject));
		newsDetailModle.setUid(getInt("uid", jsonObject));
		newsDetailModle.setUsername(getString("user_name", jsonObject));
		newsDetailModle.setUserFace(getString("face", jsonObject));
		newsDetailModle.setPtime(getString("ptime", jsonObject));
		newsDetailModle.setTitle(getString("title", jsonObject));
		newsDetailModle.setBody(getString("body", jsonObject));
		newsDetailModle.setLink(getString("link", jsonObject));
		newsDetailModle.setComment_count(getInt("comments", jsonObject));
		newsDetailModle.setIsOpen(getInt("is_open", jsonObject));
		newsDetailModle.setIsDashang(getInt("is_dashang", jsonObject));
		String source_url = getString("source_url", jsonObject);
		newsDetailModle.setSource_url(source_url);
		// Defaults used when the reply has no video: empty path and cover, id 0.
		String video_path = "";
		String video_cover = "";
		int video_id = 0;
		if (jsonObject.has("video")) {
			JSONObject videoObject = jsonObject.getJSONObject("video");
			// "cover" and "id" are read only when the video object has "src", so a video without
			// "src" keeps all three defaults.
			if (videoObject.has("src")) {
				video_path = getString("src", videoObject);
				video_cover = getString("cover", videoObject);
				video_id = getInt("id", videoObject);
			}
		}
		// Without "imgs" the article gets an empty list rather than null.
		List<ImageModle> imgList = new ArrayList<>();
		if (jsonObject.has("imgs")) {
			JSONArray jsonArray = jsonObject.getJSONArray("imgs");
			imgList = readImgList(jsonArray);
		}
		newsDetailModle.setVideo_path(video_path);
		newsDetailModle.setViedeo_cover(video_cover);
		newsDetailModle.setVideo_id(video_id);
		newsDetailModle.setImgList(imgList);
		return newsDetailModle;
	}
}
