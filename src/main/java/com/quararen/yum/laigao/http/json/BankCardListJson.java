/*
 * Turns a server JSON response into a list of BankCard beans by reading each entry of the "data"
 * array by key with the org.json getters. One shared instance is created lazily through
 * instance().
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.BankCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankCardListJson extends JsonPacket {
	public static BankCardListJson bankCardlistJson = null;

	public BankCardListJson(Context context) {
		super(context);

	}

	/**
	 * The Context passed on the first call builds the shared instance; later calls return that
	 * instance and ignore their argument.
	 */
	public static BankCardListJson instance(Context context) {
		if (bankCardlistJson == null)
			bankCardlistJson = new BankCardListJson(context);
		return bankCardlistJson;
	}

	/**
	 * Null or empty input returns null, and an object without a "data" key returns an empty list.
	 * Otherwise there is one card per array element. If parsing throws, the exception is printed
	 * and the cards added before the failing element are returned; for example, a bad "is_open" in
	 * the third element yields a list of two.
	 */
	public List<BankCard> readBankCardListModles(String result) {
		List<BankCard> bankcardModles = null;

		if (result != null && result.length() != 0) {
			bankcardModles = new ArrayList<BankCard>();
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("data")) {
					JSONArray bankCardJsonArray = jsonObject.getJSONArray("data");
					int length = bankCardJsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject jo = bankCardJsonArray.getJSONObject(i);
						BankCard bankcardModle = new BankCard();
						bankcardModle.setId(jo.getInt("id"));
						bankcardModle.setIsOpen(jo.getInt("is_open"));
						bankcardModle.setName(jo.getString("name"));
						bankcardModle.setBgImage(jo.getString("bgimage"));
						bankcardModle.setIcon(jo.getString("icon"));
						bankcardModles.add(bankcardModle);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				System.gc();
			}
		}
		return bankcardModles;
	}

}
