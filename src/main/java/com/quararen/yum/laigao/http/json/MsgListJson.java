/*
 * Parses the "data" array of a message list into MsgModle objects; title, sender id, user name and
 * target fields are read only when present. The list lives in the public msgModles field of the
 * lazily created shared instance.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.MsgModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgListJson extends JsonPacket {
	public static MsgListJson msgListJson = null;

	public static MsgListJson instance(Context context) {
		if (msgListJson == null) {
			msgListJson = new MsgListJson(context);
		}
		return msgListJson;
	}

	public MsgListJson(Context context) {
		super(context);
	}

	public List<MsgModle> msgModles = new ArrayList<MsgModle>();

	@SuppressWarnings("unused")
    public List<MsgModle> readJsonMsgModles(String res) {
		// Reset before the input check, so a null or empty answer returns null and leaves an empty
		// list in the field.
		msgModles = new ArrayList<MsgModle>();
		if (res == null || res.equals("")) {
			return null;
		}
		// Exceptions are swallowed; messages before the failing item are returned.
		try {
			JSONObject jsonObjec = new JSONObject(res);
			JSONArray jsonArray = jsonObjec.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				MsgModle msgModle = new MsgModle();
				JSONObject js = jsonArray.getJSONObject(i);
				msgModle.setMessageId(getString("messageId", js));
				if (js.has("title")) {
					msgModle.setTitle(getString("title", js));
				}
				msgModle.setContent(getString("content", js));
				// createtime fills the time, and is_read fills the status as a string.
				msgModle.setTime(getString("createtime", js));
				if (js.has("myId")) {
					msgModle.setMyId(getString("myId", js));
				}
				if (js.has("user_name")) {
					msgModle.setMyName(getString("user_name", js));
				}
				if (js.has("targetid")) {
					msgModle.setTargetId(getString("targetid", js));
				}
				// The target name comes from key "c" and is read only when "targetid" exists; an
				// item with "c" but no "targetid" leaves the target name unset.
				if (js.has("targetid")) {
					msgModle.setTargetName(getString("c", js));
				}
				msgModle.setStatus(getString("is_read", js));
				msgModles.add(msgModle);
			}
		} catch (Exception e) {

		} finally {
			System.gc();
		}
		return msgModles;
	}
}
