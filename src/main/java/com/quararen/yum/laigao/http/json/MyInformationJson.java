/*
 * Reads the "data" object of a profile answer into a MyInformation, kept in the public
 * myInformation field of the lazily created shared instance.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.MyInformation;

import org.json.JSONObject;

public class MyInformationJson extends JsonPacket {
	public static MyInformationJson myInformationJson = null;

	public static MyInformationJson instance(Context context) {
		if (myInformationJson == null) {
			myInformationJson = new MyInformationJson(context);
		}
		return myInformationJson;
	}

	public MyInformationJson(Context context) {
		super(context);
	}

	public MyInformation myInformation;

	public MyInformation readJsonMyinformationModles(String res) {
		// Null or empty input returns null without changing the field, which may still hold an
		// earlier profile.
		if (res == null || res.equals("")) {
			return null;
		}
		try {
			// A new object is created before parsing, so a failure returns a partly filled
			// profile, not null. For example, if "reward" is not a number, Float.valueOf throws:
			// the pay-password flag stays unset while the earlier fields keep their values.
			myInformation = new MyInformation();
			JSONObject jsonObjec = new JSONObject(res);
			JSONObject jsonObject = jsonObjec.getJSONObject("data");
			myInformation.setName(jsonObject.getString("user_name"));
			myInformation.setMobile(jsonObject.getString("mobile"));
			myInformation.setFace(jsonObject.getString("face"));
			myInformation.setGender(jsonObject.getInt("gender"));
			myInformation.setArticlecount(jsonObject.getInt("articlecount"));
			myInformation.setLivecount(jsonObject.getInt("livecount"));
			myInformation.setMsgcount(jsonObject.getInt("msgcount"));
			myInformation.setInterviewcount(jsonObject
					.getInt("interviewcount"));
			myInformation.setIs_open(jsonObject.getInt("is_open"));
			myInformation.setSign(jsonObject.getString("sign"));
			myInformation.setReward(
					Float.valueOf(jsonObject.getString("reward")));
			// is_paypwd equal to 1 means true; 0, 2 or any other value means false.
			myInformation.setPaypwd(jsonObject.getInt("is_paypwd") == 1);
		} catch (Exception e) {

		} finally {
			System.gc();
		}
		return myInformation;
	}
}
