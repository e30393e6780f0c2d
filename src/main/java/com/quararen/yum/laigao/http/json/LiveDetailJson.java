/*
 * Parses the "data" object of a single-live answer into a LiveModle. readJsonLiveModles parses the
 * outer JSON and hands the field mapping to readLiveModle, storing the outcome in the public
 * liveModle field of the lazily created shared instance.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.LiveModle;
import com.quararen.yum.laigao.utils.StringUtils;

import org.json.JSONObject;

public class LiveDetailJson extends JsonPacket {
	public static LiveDetailJson liveDetailJson = null;

	public static LiveDetailJson instance(Context context) {
		if (liveDetailJson == null) {
			liveDetailJson = new LiveDetailJson(context);
		}
		return liveDetailJson;
	}

	public LiveDetailJson(Context context) {
		super(context);
	}

	/**
	 * Last value returned by readJsonLiveModles; a null or empty answer returns null without
	 * touching it, so it may still hold an earlier live.
	 */
	public LiveModle liveModle;

	/**
	 * If parsing fails (no such live, or a bad answer), null is returned, not the live parsed
	 * last.
	 */
	public LiveModle readJsonLiveModles(String res) {
		if (res == null || res.equals("")) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(res);
			JSONObject jsonObj = jsonObject.getJSONObject("data");
			liveModle = readLiveModle(jsonObj);
		} catch (Exception e) {
			liveModle = null;
		} finally {
			System.gc();
		}
		return liveModle;
	}

	/**
	 * Shop, goods, video, iframe and start/end times are read unconditionally here; only "type"
	 * and "is_xb" are optional, and a missing optional key leaves the new model's default.
	 */
	private LiveModle readLiveModle(JSONObject jsonObject) throws Exception {
		LiveModle liveModle = new LiveModle();
		liveModle.setId(getInt("id", jsonObject));
		liveModle.setUid(getInt("uid", jsonObject));
		liveModle.setTitle(getString("title", jsonObject));
		liveModle.setDesc(getString("desc", jsonObject));
		liveModle.setShopId(getInt("shop_id", jsonObject));
		liveModle.setGoodsId(getInt("goods_id", jsonObject));
		liveModle.setGoodsName(getString("goods_name", jsonObject));
		liveModle.setThumb(getString("thumb", jsonObject));
		liveModle.setLongImg(getString("long_img", jsonObject));
		liveModle.setPtime(getString("ptime", jsonObject));
		// The two image ids arrive as strings and are converted with StringUtils.toInt, with 0 as
		// the second argument.
		liveModle.setThumb_id(StringUtils.toInt(
				getString("thumb_id", jsonObject), 0));
		liveModle.setLongimg_id(StringUtils.toInt(
				getString("longimg_id", jsonObject), 0));
		liveModle.setVideo_url(getString("video_url", jsonObject));
		liveModle.setIframe_url(getString("iframe_url", jsonObject));
		// start_time and end_time fill the online and offline times.
		liveModle.setOnlinetime(getString("start_time", jsonObject));
		liveModle.setOfflinetime(getString("end_time", jsonObject));
		liveModle.setIsOpen(getInt("is_open", jsonObject));
		if (jsonObject.has("type")) {
			liveModle.setType(getInt("type", jsonObject));
		}

		// is_xb works as a flag: 1 or 2 sets it, while 0 or a negative value clears it. xb_status
		// is read only when is_xb is present.
		if (jsonObject.has("is_xb")) {
			liveModle.setXb(getInt("is_xb", jsonObject) > 0);
			liveModle.setXb_status(getInt("xb_status", jsonObject));
		}

		return liveModle;
	}
}
