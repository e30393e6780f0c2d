/*
 * Turns a server answer whose "data" array holds posts into LiveDataModle objects. Each post gets
 * its text fields, an optional location, an image list and an optional video and sound.
 * readJsonLiveDataModles walks the array and hands each item's "imgs" array to readImgList. Any
 * exception ends the walk, keeping the posts already added. The list is also stored in the public
 * liveDataModles field of the lazily created shared instance, so the field reflects the most
 * recent call.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.bean.ImageModle;
import com.quararen.yum.laigao.bean.LiveDataModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveDataListJson extends JsonPacket {
	public static LiveDataListJson liveDataListJson = null;

	/**
	 * Creates the shared parser on the first call and returns that same object afterwards; the
	 * constructor stays public, so other instances can still be made.
	 */
	public static LiveDataListJson instance(Context context) {
		if (liveDataListJson == null) {
			liveDataListJson = new LiveDataListJson(context);
		}
		return liveDataListJson;
	}

	public LiveDataListJson(Context context) {
		super(context);
	}

	public List<LiveDataModle> liveDataModles = new ArrayList<LiveDataModle>();

	public List<LiveDataModle> readJsonLiveDataModles(String res) {
		// The field is replaced before the input check, so a null or empty answer leaves an empty
		// list in the field while the caller gets null.
		liveDataModles = new ArrayList<LiveDataModle>();
		if (res == null || res.equals("")) {
			return null;
		}
		// A failure anywhere is swallowed, such as a missing "data" array or a bad item: with
		// three items where the second fails, the returned list holds just the first.
		try {
			JSONObject jsonObject = new JSONObject(res);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				// Defaults kept when the optional location, video or sound parts are absent: empty
				// strings and id 0.
				String video_path = "";
				String video_cover = "";
				int video_id = 0;

				String sound_path = "";
				String sound_length = "";
				int sound_id = 0;

				String latitude = "";
				String longitude = "";
				String position = "";
				LiveDataModle liveDataModle = new LiveDataModle();
				JSONObject js = jsonArray.getJSONObject(i);
				liveDataModle.setId(getInt("id", js));
				liveDataModle.setUid(getInt("uid", js));
				liveDataModle.setUsername(getString("user_name", js));
				liveDataModle.setPortrait(getString("face", js));
				liveDataModle.setContent(getString("content", js));
				liveDataModle.setFlowers(getString("flowers", js));
				liveDataModle.setAdd_time(getString("add_time", js));
				liveDataModle.setDatetime(getString("datetime", js));
				if (js.has("latitude")) {
					latitude = getString("latitude", js);
				}
				if (js.has("longitude")) {
					longitude = getString("longitude", js);
				}
				if (js.has("position")) {
					position = getString("position", js);
				}
				liveDataModle.setLatitude(latitude);
				liveDataModle.setLongitude(longitude);
				liveDataModle.setPosition(position);
				List<ImageModle> imgList = new ArrayList<ImageModle>();
				if (js.has("imgs")) {
					JSONArray jsArr = js.getJSONArray("imgs");
					imgList = readImgList(jsArr);
				}
				liveDataModle.setImgList(imgList);

				// Video details are read only when the video object carries "src"; a video object
				// without it leaves path and cover empty and id 0, the same as having no video at
				// all.
				if (js.has("video")) {
					JSONObject videoObject = js.getJSONObject("video");
					if (videoObject.has("src")) {
						video_path = getString("src", videoObject);
						video_cover = getString("cover", videoObject);
						video_id = getInt("id", videoObject);
					}

				}
				liveDataModle.setVideo_path(video_path);
				liveDataModle.setViedeo_cover(video_cover);
				liveDataModle.setVideo_id(video_id);

				// Sound follows the same rule as video: no "src" means empty path and length and
				// id 0.
				if (js.has("sound")) {
					JSONObject soundObject = js.getJSONObject("sound");
					if (soundObject.has("src")) {
						sound_path = getString("src", soundObject);
						sound_length = getString("length", soundObject);
						sound_id = getInt("id", soundObject);
					}

				}
				liveDataModle.setSound_path(sound_path);
				liveDataModle.setSound_id(sound_id);
				liveDataModle.setSound_length(sound_length);

				liveDataModles.add(liveDataModle);
			}
		} catch (Exception e) {

		} finally {
			// Requests a garbage collection after every parse, whether it succeeded or not.
			System.gc();
		}
		return liveDataModles;
	}

	/**
	 * Builds one ImageModle per entry, reading the id as a string and the path from "src". It
	 * throws rather than skipping a bad entry, so one broken image ends the caller's loop and that
	 * post is not added.
	 */
	public List<ImageModle> readImgList(JSONArray jsonArray) throws Exception {
		List<ImageModle> imgList = new ArrayList<ImageModle>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject js = jsonArray.getJSONObject(i);
			ImageModle imageModle = new ImageModle();
			imageModle.setId(getString("id", js));
			imageModle.setPath(getString("src", js));
			imgList.add(imageModle);
		}
		return imgList;
	}
}
