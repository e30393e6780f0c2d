/*
 * Parses list answers into MediaUnitModle objects in two shapes. readJsonMediaUnitModles reads app
 * entries keyed appid, appname and appicon, taking the type from the JSON. readJsonStoreModles
 * maps shop entries keyed shopid, shopname and shopicon onto the same fields, with the type fixed
 * at 3. Both build a new list per call and return null for a null or empty answer. After an
 * exception they return the items parsed so far.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.MediaUnitModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaUnitListJson extends JsonPacket {
	public static MediaUnitListJson mediaUnitListJson = null;

	public static MediaUnitListJson instance(Context context) {
		if (mediaUnitListJson == null) {
			mediaUnitListJson = new MediaUnitListJson(context);
		}
		return mediaUnitListJson;
	}

	public MediaUnitListJson(Context context) {
		super(context);
	}

	public List<MediaUnitModle> mediaUnitModles = new ArrayList<MediaUnitModle>();

	public List<MediaUnitModle> readJsonMediaUnitModles(String res) {
		// A list of its own for each call: the pages that load side by side parse at the same time.
		List<MediaUnitModle> mediaUnitModles = new ArrayList<MediaUnitModle>();
		if (res == null || res.equals("")) {
			return null;
		}
		// An exception is swallowed, so a missing "data" array gives an empty list while a failing
		// third item gives the first two.
		try {
			JSONObject jsonObjec = new JSONObject(res);
			JSONArray jsonArray = jsonObjec.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				MediaUnitModle mediaUnitModle = new MediaUnitModle();
				JSONObject js = jsonArray.getJSONObject(i);
				mediaUnitModle.setAppid(getInt("appid", js));
				mediaUnitModle.setAppname(getString("appname", js));
				mediaUnitModle.setAppicon(getString("appicon", js));
				mediaUnitModle.setDesc(getString("desc", js));
				mediaUnitModle.setStatus(getInt("status", js));
				mediaUnitModle.setType(getInt("type", js));
				mediaUnitModles.add(mediaUnitModle);
			}
		} catch (Exception e) {

		} finally {
			System.gc();
		}
		return mediaUnitModles;
	}
	
	/**
	 * Shop keys fill the app fields: the shop id becomes the appid, the shop name the appname and
	 * the shop icon the appicon.
	 */
	@SuppressWarnings("unused")
	public List<MediaUnitModle> readJsonStoreModles(String res) {
		List<MediaUnitModle> mediaUnitModles = new ArrayList<MediaUnitModle>();
		if (res == null || res.equals("")) {
			return null;
		}
		try {
			JSONObject jsonObjec = new JSONObject(res);
			JSONArray jsonArray = jsonObjec.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				MediaUnitModle mediaUnitModle = new MediaUnitModle();
				JSONObject js = jsonArray.getJSONObject(i);
				mediaUnitModle.setAppid(getInt("shopid", js));
				mediaUnitModle.setAppname(getString("shopname", js));
				mediaUnitModle.setAppicon(getString("shopicon", js));
				mediaUnitModle.setDesc(getString("desc", js));
				mediaUnitModle.setStatus(getInt("status", js));
				// Type is not read from the JSON; every shop entry gets 3.
				mediaUnitModle.setType(3);
				mediaUnitModles.add(mediaUnitModle);
			}
		} catch (Exception e) {

		} finally {
			System.gc();
		}
		return mediaUnitModles;
	}
}
