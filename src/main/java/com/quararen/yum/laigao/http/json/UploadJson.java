/*
 * Parses an upload reply into an Upload bean: the file's id, path and optional cover come from
 * "data", and the "result" status is wrapped in a Result and attached as its validation. The bean
 * is kept in the upload field of the shared instance.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.Result;
import com.quararen.yum.laigao.bean.Upload;

import org.json.JSONObject;

public class UploadJson extends JsonPacket {
	public static UploadJson uploadJson;
	public Upload upload;

	public UploadJson(Context context) {
		super(context);
	}

	public static UploadJson instance(Context context) {
		if (uploadJson == null)
			uploadJson = new UploadJson(context);
		return uploadJson;
	}

	public Upload readJsonUploadModles(String res) {
		try {
			if (res == null || res.equals("")) {
				return null;
			} else {
				upload = new Upload();
				JSONObject jsonObject = new JSONObject(res);
				// "result" is required; without it the parse throws before "data" is read,
				// returning an Upload with nothing set.
				JSONObject resultObject = jsonObject.getJSONObject("result");
				if (jsonObject.has("data")) {
					JSONObject dataObject = jsonObject.getJSONObject("data");
					upload.setId(dataObject.getInt("id"));
					upload.setFilePath(dataObject.getString("path"));
					if (dataObject.has("cover")) {
						upload.setCover(dataObject.getString("cover"));
					}
				}
				// The status is attached last, so any earlier failure returns the Upload without a
				// validation Result.
				Result result = new Result();
				result.setErrorCode(resultObject.getInt("errorCode"));
				result.setErrorMessage(resultObject.getString("errorMessage"));
				upload.setValidate(result);
			}
		} catch (Exception e) {
			// on a parse error, the upload is returned as far as it was filled
		} finally {
			System.gc();
		}
		return upload;
	}
}
