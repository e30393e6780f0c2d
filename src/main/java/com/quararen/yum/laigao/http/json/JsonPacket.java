/*
 * Base for JSON parsers whose key lookups never throw, so an absent key or a null value falls back
 * to a default instead of failing the whole parse.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import org.json.JSONObject;

/**
 * Json解析基类。按键取值的方法不抛异常：缺少的键或 null 值得到 "" 或 0；
 * 键必须存在时，解析类直接调用 JSONObject 的 getInt/getString。
 */
public class JsonPacket {

	public JsonPacket(Context context) {
	}

	/**
	 * 缺少、null 或非数字时为 0；数字字符串如 "12" 得到 12。
	 */
	protected int getInt(String key, JSONObject jo) {
		return jo.optInt(key, 0);
	}

	/**
	 * 缺少或 null 时为 ""；数字等其他值转成文本。
	 */
	protected String getString(String key, JSONObject jo) {
		// The isNull check comes first because optString on a JSON null gives the text "null"
		// rather than "".
		if (jo.isNull(key))
			return "";
		return jo.optString(key, "");
	}
}
