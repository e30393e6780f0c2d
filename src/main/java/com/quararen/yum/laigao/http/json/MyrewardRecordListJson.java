/*
 * Turns a reply whose "data" array holds reward records into a list of MyrewardRecord beans, one
 * per array element, through one lazily created shared instance.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.MyrewardRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyrewardRecordListJson extends JsonPacket {
	public MyrewardRecordListJson(Context context) {
		super(context);
	}

	public static MyrewardRecordListJson myrewardRecordListJson = null;

	/**
	 * Creates the shared parser on the first call; later calls return the same object and ignore
	 * their Context.
	 */
	public static MyrewardRecordListJson instance(Context context) {
		if (myrewardRecordListJson == null)
			myrewardRecordListJson = new MyrewardRecordListJson(context);
		return myrewardRecordListJson;
	}

	public List<MyrewardRecord> readMyrewardRecordListModles(String jsonResult) {
		List<MyrewardRecord> myrewardRecordList = null;
		try {
			// Null or empty input gives null; the list is made before parsing, so text that
			// doesn't parse or lacks "data" gives an empty list.
			if (jsonResult != null && jsonResult.length() != 0) {
				myrewardRecordList = new ArrayList<MyrewardRecord>();
				JSONObject jsonObject = new JSONObject(jsonResult);
				if (jsonObject.has("data")) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.getJSONObject(i);
							MyrewardRecord myrewardRecord = new MyrewardRecord();
							// A bad field stops filling this record but not the loop: the record
							// is still added below with only the fields set before the failure.
							try {
								// ptime arrives in seconds, so "1500000000" becomes 1500000000000
								// ms for the Date.
								long time = Long.valueOf(json.getString("ptime")) * 1000;
								Date date = new Date(time);
								myrewardRecord.setPtime(date);
								myrewardRecord.setMoney(Float.valueOf(json.getString("money")));
								// type is an index into the enum's declared constants: 0 picks the
								// first, and an index past the end throws, leaving type, id, uid
								// and message unset.
								myrewardRecord.setType(MyrewardRecord.RecordTypeEnum
										.values()[json.getInt("type")]);
								myrewardRecord.setId(json.getInt("id"));
								myrewardRecord.setUid(json.getInt("uid"));
								myrewardRecord.setMessage(json
										.getString("message"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							myrewardRecordList.add(myrewardRecord);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}

		return myrewardRecordList;
	}

}
