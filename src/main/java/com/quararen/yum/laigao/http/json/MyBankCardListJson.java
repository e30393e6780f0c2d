/*
 * Parses the "data" array of a bank card answer into MyBankCard objects, reading each key with
 * org.json's own getters. The list is local to the call and kept in no field; the shared instance
 * is created lazily on the first call.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.MyBankCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的银行卡列表json解析类
 * 
 * 
 */
public class MyBankCardListJson extends JsonPacket {
	public static MyBankCardListJson myBankCardListJson = null;

	public static MyBankCardListJson instance(Context context) {
		if (myBankCardListJson == null) {
			myBankCardListJson = new MyBankCardListJson(context);
		}
		return myBankCardListJson;
	}

	public MyBankCardListJson(Context context) {
		super(context);
	}

	/** 我的银行卡list数据Json解析 **/
	public List<MyBankCard> readMyBankCardListModles(String jsonResult) {
		// Null or empty input returns null; a valid answer without "data" returns an empty list
		// instead.
		if (jsonResult == null || jsonResult.length() == 0) {
			return null;
		}
		List<MyBankCard> results = new ArrayList<MyBankCard>();
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			if (jsonObject.has("data")) {
				JSONArray bankCardJsonArray = jsonObject.getJSONArray("data");
				int numberOfItems = bankCardJsonArray.length();
				// org.json getters throw on a missing key or a wrongly typed value. So one card
				// lacking, say, "bgimage" stops the loop; the cards before it are returned and the
				// stack trace is printed.
				for (int i = 0; i < numberOfItems; i++) {
					JSONObject jo = bankCardJsonArray.getJSONObject(i);
					MyBankCard bankCard = new MyBankCard();
					bankCard.setId(jo.getInt("id"));
					bankCard.setUid(jo.getInt("uid"));
					bankCard.setName(jo.getString("name"));
					bankCard.setBank_id(jo.getInt("bank_id"));
					bankCard.setBank_type(jo.getInt("bank_type"));
					bankCard.setBank_address(jo.getString("bank_address"));
					bankCard.setMobile(jo.getString("mobile"));
					bankCard.setNumber(jo.getString("number"));
					bankCard.setBank_name(jo.getString("bank_name"));
					bankCard.setIconUrl(jo.getString("icon"));
					bankCard.setBgimageUrl(jo.getString("bgimage"));
					results.add(bankCard);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		return results;
	}

}
