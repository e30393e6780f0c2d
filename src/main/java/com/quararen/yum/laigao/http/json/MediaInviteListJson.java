/*
 * Parses the "data" array of an invitation list into MediaInviteModle objects, mapping "content"
 * to the message and "create_time" to the invite time. The list is kept in the public
 * mediaInviteModles field of the lazily created shared instance and also returned.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.MediaInviteModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaInviteListJson extends JsonPacket {
	public static MediaInviteListJson mediaInviteListJson = null;

	public static MediaInviteListJson instance(Context context) {
		if (mediaInviteListJson == null) {
			mediaInviteListJson = new MediaInviteListJson(context);
		}
		return mediaInviteListJson;
	}

	public MediaInviteListJson(Context context) {
		super(context);
	}

	public List<MediaInviteModle> mediaInviteModles = new ArrayList<MediaInviteModle>();

	@SuppressWarnings("unused")
    public List<MediaInviteModle> readJsonMediaInviteModles(String res) {
		// Replaced before the input check: a null or empty answer returns null while the field
		// becomes an empty list.
		mediaInviteModles = new ArrayList<MediaInviteModle>();
		if (res == null || res.equals("")) {
			return null;
		}
		// Any exception ends parsing silently and the items already added are returned, so a
		// failure on the first item gives an empty list rather than null.
		try {
			JSONObject jsonObjec = new JSONObject(res);
			JSONArray jsonArray = jsonObjec.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				MediaInviteModle mediaInviteModle = new MediaInviteModle();
				JSONObject js = jsonArray.getJSONObject(i);
				mediaInviteModle.setId(getInt("id", js));
				mediaInviteModle.setAppid(getInt("appid", js));
				mediaInviteModle.setMediaid(getInt("media_id", js));
				mediaInviteModle.setShopId(getInt("shop_id", js));
				mediaInviteModle.setAppname(getString("appname", js));
				mediaInviteModle.setAppicon(getString("appicon", js));
				mediaInviteModle.setMessage(getString("content", js));
				mediaInviteModle.setStatus(getString("status", js));
				mediaInviteModle.setInvate_time(getString("create_time", js));
				mediaInviteModles.add(mediaInviteModle);
			}
		} catch (Exception e) {

		} finally {
			System.gc();
		}
		return mediaInviteModles;
	}
}
