package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.MediaMemberModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses member entries from the array under "data" into MediaMemberModle objects.
 */
public class MediaMemberListJson extends JsonPacket {
	public static MediaMemberListJson mediaUnitListJson = null;

	public static MediaMemberListJson instance(Context context) {
		if (mediaUnitListJson == null) {
			mediaUnitListJson = new MediaMemberListJson(context);
		}
		return mediaUnitListJson;
	}

	public MediaMemberListJson(Context context) {
		super(context);
	}

	public List<MediaMemberModle> mediaUnitModles = new ArrayList<MediaMemberModle>();

	@SuppressWarnings("unused")
    public List<MediaMemberModle> readJsonMediaMemberModles(String res) {
		// The field is reset before the empty check. After null or empty input it holds an empty
		// list, while the method returns null.
		mediaUnitModles = new ArrayList<MediaMemberModle>();
		if (res == null || res.equals("")) {
			return null;
		}
		try {
			JSONObject jsonObjec = new JSONObject(res);
			JSONArray jsonArray = jsonObjec.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				MediaMemberModle mediaUnitModle = new MediaMemberModle();
				JSONObject js = jsonArray.getJSONObject(i);
				mediaUnitModle.setId(getInt("id", js));
				// "user_name" fills the media name and "dy_uid" the member uid. "sign" fills both
				// desc and sign.
				mediaUnitModle.setMedia_name(getString("user_name", js));
				mediaUnitModle.setMedia_uid(getInt("dy_uid", js));
				mediaUnitModle.setFace(getString("face", js));
				mediaUnitModle.setDesc(getString("sign", js));
				mediaUnitModle.setSign(getString("sign", js));
				mediaUnitModles.add(mediaUnitModle);
			}
		} catch (Exception e) {

		} finally {
			System.gc();
		}
		return mediaUnitModles;
	}
}
