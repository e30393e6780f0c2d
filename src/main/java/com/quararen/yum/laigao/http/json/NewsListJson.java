/*
 * Parses a news list reply: each element of the "data" array goes through readNewsModle into a
 * NewsModle, and the list is kept in the newsModles field of the shared instance and returned.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.NewsModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListJson extends JsonPacket {
	public static NewsListJson newListJson;
	public List<NewsModle> newsModles;

	public NewsListJson(Context context) {
		super(context);
	}

	public static NewsListJson instance(Context context) {
		if (newListJson == null) {
			newListJson = new NewsListJson(context);
		}
		return newListJson;
	}

	public List<NewsModle> readJsonNewsModles(String res) {
		// The field is replaced before the null check, so even null or empty input, which returns
		// null, leaves it as a fresh empty list.
		newsModles = new ArrayList<>();
		try {
			if (res == null || res.equals("")) {
				return null;
			}
			JSONObject jsonObject = new JSONObject(res);
			// Text that doesn't parse or lacks a "data" array ends in the catch with the list
			// still empty.
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				NewsModle newsModle = new NewsModle();
				JSONObject js = jsonArray.getJSONObject(i);
				newsModle = readNewsModle(js);
				newsModles.add(newsModle);
			}

		} catch (Exception e) {
			// on a parse error, the items read so far are returned
		} finally {
			System.gc();
		}
		return newsModles;
	}

	public NewsModle readNewsModle(JSONObject js) throws Exception {
		NewsModle newsModle = new NewsModle();
		// id, title, desc, thumb and ptime are read for every item; the guarded keys below are
		// optional and, when absent, leave the bean's own defaults.
		newsModle.setDocid(getInt("id", js));
		if (js.has("uid"))
			newsModle.setUid(getInt("uid", js));
		if (js.has("user_name"))
			newsModle.setUsername(getString("user_name", js));
		newsModle.setTitle(getString("title", js));
		newsModle.setDesc(getString("desc", js));
		if (js.has("views"))
			newsModle.setViews(getString("views", js));

		if (js.has("source_url"))
			newsModle.setSource_url(getString("source_url", js));
		newsModle.setThumb(getString("thumb", js));
		if (js.has("distance"))
			newsModle.setDistance(getString("distance", js));
		if (js.has("position"))
			newsModle.setPosition(getString("position", js));
		newsModle.setPtime(getString("ptime", js));
		if (js.has("thumb_id"))
			newsModle.setThumb_id(getInt("thumb_id", js));
		if (js.has("is_open"))
			newsModle.setIsOpen(getInt("is_open", js));
		return newsModle;
	}
}
