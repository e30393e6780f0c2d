package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.WelcomeImage;

import org.json.JSONObject;

public class WelcomeJson extends JsonPacket {
	public static WelcomeJson welcomeJson;
	public WelcomeImage welcomeImage;

	public WelcomeJson(Context context) {
		super(context);
	}

	public static WelcomeJson instance(Context context) {
		if (welcomeJson == null)
			welcomeJson = new WelcomeJson(context);
		return welcomeJson;
	}

	/**
	 * Returns null for null or empty input, or when the text does not parse or lacks "data".
	 */
	public WelcomeImage readJsonWelcomeModles(String res) {
		try {
			if (res == null || res.equals("")) {
				return null;
			} else {
				JSONObject jsonObject = new JSONObject(res);
				jsonObject = jsonObject.getJSONObject("data");
				welcomeImage = new WelcomeImage();
				// Boolean.parseBoolean gives true only for "true" in any letter case; any other
				// text, or null, gives false.
				welcomeImage.setUpdate(Boolean.parseBoolean(getString(
						"coverUpdate", jsonObject)));
				welcomeImage.setDownloadUrl(getString("coverURL", jsonObject));
				welcomeImage.setStartDate(getString("coverStartDate",
						jsonObject));
				welcomeImage
						.setEndDate(getString("coverEndDate", jsonObject));
			}
		} catch (Exception e) {
			// on a parse error no image is returned, not one parsed by an earlier call
			welcomeImage = null;
		} finally {
			System.gc();
		}
		return welcomeImage;
	}
}
