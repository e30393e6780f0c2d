/*
 * Reads the "result" object of a reply into a Result bean holding its errorCode and errorMessage;
 * the bean is also kept in the result field of the shared instance.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.Result;

import org.json.JSONObject;

public class ResultJson extends JsonPacket {
	public static ResultJson resultJson;
	public Result result;

	public ResultJson(Context context) {
		super(context);
	}

	public static ResultJson instance(Context context) {
		if (resultJson == null)
			resultJson = new ResultJson(context);
		return resultJson;
	}

	public Result readJsonResultModles(String res) {
		try {
			if (res == null || res.equals("")) {
				return null;
			} else {
				// A new Result is stored before parsing, so a reply without "result" returns an
				// empty bean, while null or empty input returns null and the field keeps the
				// previous one.
				result = new Result();
				JSONObject jsonObject = new JSONObject(res);
				jsonObject = jsonObject.getJSONObject("result");
				result.setErrorCode(jsonObject.getInt("errorCode"));
				result.setErrorMessage(jsonObject.getString("errorMessage"));
			}
		} catch (Exception e) {
			// on a parse error, the result is returned as far as it was filled
		} finally {
			System.gc();
		}
		return result;
	}
}
