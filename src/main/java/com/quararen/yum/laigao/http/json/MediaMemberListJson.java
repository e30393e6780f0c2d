/*
 * Parses the "data" array of a member list into MediaMemberModle objects and keeps the list in the
 * public field of the lazily created shared instance. The name comes from "user_name" and the
 * member uid from "dy_uid".
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.MediaMemberModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaMemberListJson extends JsonPacket {
	public static MediaMemberListJson mediaMemberListJson = null;

	public static MediaMemberListJson instance(Context context) {
		if (mediaMemberListJson == null) {
			mediaMemberListJson = new MediaMemberListJson(context);
		}
		return mediaMemberListJson;
	}

	public MediaMemberListJson(Context context) {
		super(context);
	}

	public List<MediaMemberModle> mediaMemberModles = new ArrayList<MediaMemberModle>();

	@SuppressWarnings("unused")
    public List<MediaMemberModle> readJsonMediaMemberModles(String res) {
		// Reset before the input check, so a null or empty answer returns null and leaves an empty
		// list in the field.
		mediaMemberModles = new ArrayList<MediaMemberModle>();
		if (res == null || res.equals("")) {
			return null;
		}
		// Exceptions are swallowed; members parsed before a failure are still returned.
		try {
			JSONObject jsonObjec = new JSONObject(res);
			JSONArray jsonArray = jsonObjec.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				MediaMemberModle mediaMemberModle = new MediaMemberModle();
				JSONObject js = jsonArray.getJSONObject(i);
				mediaMemberModle.setId(getInt("id", js));
				mediaMemberModle.setMedia_name(getString("user_name", js));
				mediaMemberModle.setMedia_uid(getInt("dy_uid", js));
				mediaMemberModle.setFace(getString("face", js));
				// The same "sign" value fills both the description and the sign.
				mediaMemberModle.setDesc(getString("sign", js));
				mediaMemberModle.setSign(getString("sign", js));
				mediaMemberModles.add(mediaMemberModle);
			}
		} catch (Exception e) {

		} finally {
			System.gc();
		}
		return mediaMemberModles;
	}
}
