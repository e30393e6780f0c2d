/*
 * Builds the sections of a nearby-content screen from one response. The "data" object holds
 * optional "document", "live" and "shop" arrays. Each array becomes a FindModle with a fixed
 * display name, a type number and NewsModle items produced by readNewsModle. The parser itself is
 * a lazily created shared instance.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.FindModle;
import com.quararen.yum.laigao.bean.NewsModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindListJson extends JsonPacket {

	public static FindListJson findListJson;

	public FindListJson(Context context) {
		super(context);
	}

	public static FindListJson instance(Context context) {
		if (findListJson == null) {
			findListJson = new FindListJson(context);
		}
		return findListJson;
	}

	/**
	 * Section order is fixed. Once "data" parses as an object, type 0 from "document" and type 1
	 * from "live" are added even when their arrays are absent, leaving their item lists empty.
	 * Type 2 from "shop" is added only when that array has at least one item. For example, two
	 * live items and an empty shop array give two sections: the first empty, the second with two
	 * items. Null or empty input returns null, and a failure partway returns the sections already
	 * added.
	 */
	public List<FindModle> readJsonFindModles(String res) {
		List<FindModle> findModles = null;
		if (res != null && !res.equals("")) {
			try {
				findModles = new ArrayList<FindModle>();
				JSONObject jsonObject = new JSONObject(res);
				JSONObject descJo = jsonObject.getJSONObject("data");

				// 图文消息解析
				FindModle findModleArticle = new FindModle();
				findModleArticle.setName("周边好稿");
				findModleArticle.setType(0);
				List<NewsModle> newsModles = new ArrayList<NewsModle>();
				if (descJo.has("document")) {
					JSONArray jsonArray = descJo.getJSONArray("document");
					for (int i = 0; i < jsonArray.length(); i++) {
						NewsModle newsModle = new NewsModle();
						JSONObject js = jsonArray.getJSONObject(i);
						newsModle = readNewsModle(js);
						newsModles.add(newsModle);
					}
				} 
				findModleArticle.setNewsModles(newsModles);
				findModles.add(findModleArticle);

				// 直播解析
				FindModle findModleLive = new FindModle();
				findModleLive.setName("周边直播");
				findModleLive.setType(1);
				List<NewsModle> newsModleLives = new ArrayList<NewsModle>();
				if (descJo.has("live")) {
					JSONArray jsonArray = descJo.getJSONArray("live");
					for (int i = 0; i < jsonArray.length(); i++) {
						NewsModle newsModle = new NewsModle();
						JSONObject js = jsonArray.getJSONObject(i);
						newsModle = readNewsModle(js);
						newsModleLives.add(newsModle);
					}
				} 
				findModleLive.setNewsModles(newsModleLives);
				findModles.add(findModleLive);

				// 周边好货解析
				if (descJo.has("shop")) {
					List<NewsModle> newsModleGoodss = new ArrayList<NewsModle>();
					JSONArray jsonArray = descJo.getJSONArray("shop");
					for (int i = 0; i < jsonArray.length(); i++) {
						NewsModle newsModle = new NewsModle();
						JSONObject js = jsonArray.getJSONObject(i);
						newsModle = readNewsModle(js);
						newsModleGoodss.add(newsModle);
					}
					if (newsModleGoodss.size() > 0) {
						FindModle findModleGoods = new FindModle();
						findModleGoods.setName("周边好货");
						findModleGoods.setType(2);
						findModleGoods.setNewsModles(newsModleGoodss);
						findModles.add(findModleGoods);
					}
				}
			} catch (Exception e) {

			} finally {
				System.gc();
			}
		}
		return findModles;
	}

	/**
	 * Maps one item object to a NewsModle, and the same mapping serves all three sections. Only
	 * the id and uid are read as integers; views, distance and every other field are kept as
	 * strings.
	 */
	public NewsModle readNewsModle(JSONObject jo) throws Exception {
		NewsModle newsModle = new NewsModle();
		newsModle.setDocid(getInt("id", jo));
		newsModle.setUid(getInt("uid", jo));
		newsModle.setUsername(getString("user_name", jo));
		newsModle.setTitle(getString("title", jo));
		newsModle.setDesc(getString("desc", jo));
		newsModle.setViews(getString("views", jo));
		newsModle.setThumb(getString("thumb", jo));
		newsModle.setDistance(getString("distance", jo));
		newsModle.setPosition(getString("position", jo));
		newsModle.setPtime(getString("ptime", jo));
		return newsModle;
	}
}
