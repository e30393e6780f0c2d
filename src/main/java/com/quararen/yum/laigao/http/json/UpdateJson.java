/*
 * Reads the "data" object of an app update reply into an Update bean: versionCode, versionName,
 * the download URL taken from "app_url", and updateLog.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.Update;

import org.json.JSONObject;

public class UpdateJson extends JsonPacket {
	public static UpdateJson updateJson;

	public UpdateJson(Context context) {
		super(context);
	}

	public static UpdateJson instance(Context context) {
		if (updateJson == null)
			updateJson = new UpdateJson(context);
		return updateJson;
	}

	public Update readJsonUpdateModles(String res) {
		Update update = null;
		try {
			if (res == null || res.equals("")) {
				return null;
			} else {
				JSONObject jsonObject = new JSONObject(res);
				jsonObject = jsonObject.getJSONObject("data");
				// Created only after "data" is found, so text that doesn't parse or lacks it
				// returns null; a failure in a later field returns a partly filled Update.
				update = new Update();
				update.setVersionCode(getInt("versionCode", jsonObject));
				update.setVersionName(getString("versionName", jsonObject));
				update.setDownloadUrl(getString("app_url", jsonObject));
				update.setUpdateLog(getString("updateLog", jsonObject));
			}
		} catch (Exception e) {
			// on a parse error, the update is returned as far as it was filled
		} finally {
			System.gc();
		}
		return update;
	}
}
