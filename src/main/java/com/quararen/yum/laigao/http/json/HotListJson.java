/*
 * Turns a hot-items response, a bare JSON array rather than an object, into HotModle entries via
 * readHotModle. Each entry records whether it shows as a single-image or multi-image row. The last
 * parsed list is also held in the public hotModles field of the shared instance.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.HotModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotListJson extends JsonPacket {

	public static HotListJson hotListJson;
	public List<HotModle> hotModles;

	public HotListJson(Context context) {
		super(context);
	}

	public static HotListJson instance(Context context) {
		if (hotListJson == null) {
			hotListJson = new HotListJson(context);
		}
		return hotListJson;
	}

	/**
	 * hotModles is reset to a new empty list before the input check. Null or empty input then
	 * returns null while the field holds that empty list. Any other input returns the list, partly
	 * filled if parsing throws.
	 */
	public List<HotModle> readJsonHotModles(String res) {
		hotModles = new ArrayList<HotModle>();
		if (res != null && !res.equals("")) {
			try {
				JSONArray jsonArray = new JSONArray(res);
				for (int i = 0; i < jsonArray.length(); i++) {
					HotModle hotModle = new HotModle();
					JSONObject js = jsonArray.getJSONObject(i);
					hotModle = readHotModle(js);
					hotModles.add(hotModle);
				}
			} catch (Exception e) {

			} finally {
				System.gc();
			}
			return hotModles;
		}
		return null;
	}

	private HotModle readHotModle(JSONObject js) throws Exception {
		HotModle hotModle = new HotModle();
		hotModle.setId(getInt("id", js));
		hotModle.setTitle(getString("title", js));
		hotModle.setDesc(getString("desc", js));
		hotModle.setUid(getInt("uid", js));
		hotModle.setUsername(getString("user_name", js));
		hotModle.setPtime(getString("ptime", js));
		hotModle.setType(getInt("type", js));
		// The list type starts at 0 and becomes 1 only when "thumb" holds more than two entries.
		// Three thumbnails give 1, two give 0, and a missing "thumb" gives 0 with an empty image
		// list.
		hotModle.setListType(0);
		// 加载图片
		List<String> imgList = new ArrayList<String>();
		if (js.has("thumb")) {
			JSONArray jsonArray = js.getJSONArray("thumb");
			for (int i = 0; i < jsonArray.length(); i++) {
				// toString() keeps non-string elements, such as numbers, as their text form.
				imgList.add(jsonArray.get(i).toString());
			}
			if (imgList.size() > 2) {// 当数量大于两个时当作多图列表展示
				hotModle.setListType(1);
			}
		}

		hotModle.setImages(imgList);
		return hotModle;

	}
}
