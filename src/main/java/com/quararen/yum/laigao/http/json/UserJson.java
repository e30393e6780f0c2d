/*
 * Parses a reply into a User bean: profile fields from the optional "user" object, the "uc_js"
 * array as a list of strings, and the "result" status as a Result attached as its validation; the
 * bean is kept in the user field of the shared instance.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.bean.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserJson extends JsonPacket {
	public static UserJson userJson;
	public User user;

	public UserJson(Context context) {
		super(context);
	}

	public static UserJson instance(Context context) {
		if (userJson == null)
			userJson = new UserJson(context);
		return userJson;
	}

	public User readJsonUserModles(String res) {
		try {
			if (res == null || res.equals("")) {
				return null;
			} else {
				user = new User();
				JSONObject jsonObject = new JSONObject(res);
				// Fetched first, so a reply lacking "result" returns a User with nothing set.
				JSONObject resultObject = jsonObject.getJSONObject("result");
				if (jsonObject.has("user")) {
					JSONObject userObject = jsonObject.getJSONObject("user");
					user.setUid(userObject.getInt("uid"));
					user.setMobile(userObject.getString("mobile"));
					user.setName(userObject.getString("user_name"));
					user.setFace(userObject.getString("face"));
					// group_id is optional; the other four profile keys are required once "user"
					// exists, and a missing one skips everything after it, validation included.
					if (userObject.has("group_id"))
						user.setGroupid(userObject.getInt("group_id"));
				}
				if (jsonObject.has("uc_js")) {
					JSONArray jsonArray = jsonObject.getJSONArray("uc_js");
					List<String> uc_jss = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each element is kept as its string form, whatever its JSON type; a
						// number 3, for example, becomes "3".
						String uc_js = jsonArray.get(i).toString();
						uc_jss.add(uc_js);
					}
					user.setUc_js(uc_jss);
				}
				Result result = new Result();
				result.setErrorCode(resultObject.getInt("errorCode"));
				result.setErrorMessage(resultObject.getString("errorMessage"));
				user.setValidate(result);
			}
		} catch (Exception e) {
			// on a parse error, the user is returned as far as it was filled
		} finally {
			System.gc();
		}
		return user;
	}
}
