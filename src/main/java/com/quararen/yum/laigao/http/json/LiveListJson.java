/*
 * Parses a list answer whose "data" array holds lives into LiveModle objects, one per item, using
 * readLiveModle. The result sits in the public liveModles field of the lazily created shared
 * instance; that field stays null until the first call.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.LiveModle;
import com.quararen.yum.laigao.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveListJson extends JsonPacket {
	public static LiveListJson liveListJson = null;

	public static LiveListJson instance(Context context) {
		if (liveListJson == null) {
			liveListJson = new LiveListJson(context);
		}
		return liveListJson;
	}

	public LiveListJson(Context context) {
		super(context);
	}

	public List<LiveModle> liveModles;

	public List<LiveModle> readJsonLiveModles(String res) {
		// The field is reset before the input check, so a null or empty answer returns null yet
		// leaves an empty list in the field.
		liveModles = new ArrayList<LiveModle>();
		if (res == null || res.equals("")) {
			return null;
		}
		// Errors are swallowed, so a bad item ends the loop and the lives before it are returned.
		try {
			JSONObject jsonObject = new JSONObject(res);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				LiveModle liveModle = new LiveModle();
				JSONObject js = jsonArray.getJSONObject(i);
				liveModle = readLiveModle(js);
				liveModles.add(liveModle);
			}
		} catch (Exception e) {

		} finally {
			System.gc();
		}
		return liveModles;
	}

	/**
	 * Reads fewer fields than the detail parser: no video, iframe or time range. The shop, goods
	 * and type keys may be absent.
	 */
	private LiveModle readLiveModle(JSONObject jsonObject) throws Exception {
		LiveModle liveModle = new LiveModle();
		liveModle.setId(getInt("id", jsonObject));
		liveModle.setUid(getInt("uid", jsonObject));
		liveModle.setTitle(getString("title", jsonObject));
		liveModle.setDesc(getString("desc", jsonObject));
		liveModle.setThumb(getString("thumb", jsonObject));
		liveModle.setLongImg(getString("long_img", jsonObject));
		liveModle.setPtime(getString("ptime", jsonObject));
		liveModle.setThumb_id(StringUtils.toInt(
				getString("thumb_id", jsonObject), 0));
		liveModle.setLongimg_id(StringUtils.toInt(
				getString("longimg_id", jsonObject), 0));
		if (jsonObject.has("shop_id")) {
			liveModle.setShopId(getInt("shop_id", jsonObject));
		}
		// goods_id falls back to 0 explicitly when absent, while a missing shop_id or goods_name
		// leaves whatever the new LiveModle starts with.
		if (jsonObject.has("goods_id")) {
			liveModle.setGoodsId(getInt("goods_id", jsonObject));
		} else {
			liveModle.setGoodsId(0);
		}

		if (jsonObject.has("goods_name")) {
			liveModle.setGoodsName(getString("goods_name", jsonObject));
		}

		liveModle.setIsOpen(getInt("is_open", jsonObject));
		if (jsonObject.has("type")) {
			liveModle.setType(getInt("type", jsonObject));
		}
		// Any is_xb above 0 counts as true; xb_status is read only when is_xb exists.
		if (jsonObject.has("is_xb")) {
			liveModle.setXb(getInt("is_xb", jsonObject) > 0);
			liveModle.setXb_status(getInt("xb_status", jsonObject));
		}

		return liveModle;
	}
}
