/*
 * Reads one news detail out of a JSON object string, taking the title from "subject" and the body
 * from "message", through a lazily created shared instance.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.NewsDetailModle;

import org.json.JSONObject;

public class CatchJson extends JsonPacket {

	public static CatchJson catchJson;

	public CatchJson(Context context) {
		super(context);
	}

	public static CatchJson instance(Context context) {
		if (catchJson == null) {
			catchJson = new CatchJson(context);
		}
		return catchJson;
	}

	/**
	 * Null or empty input returns null. Input that is not a JSON object also gives null, because
	 * the bean is created only after the parse succeeds. A failure after that point returns the
	 * bean partly filled.
	 */
	public NewsDetailModle readJsonNewsModles(String res) {
		NewsDetailModle newModle = null;
		if (res != null && !res.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(res);
				newModle = new NewsDetailModle();
				newModle.setTitle(getString("subject", jsonObject));
				newModle.setBody(getString("message", jsonObject));
			} catch (Exception e) {

			} finally {
				System.gc();
			}
		}
		return newModle;
	}

}
