/*
 * Parses interview responses into beans. readJsonInterviewModles and readJsonInterviewModle read
 * interview summaries from a "data" array or object, sharing readInterviewModle.
 * readJsonInterviewDataModles reads the messages of an interview, with optional location, images,
 * video and sound. The summary parser compares the two party ids with the logged-in user id from
 * App to build its description, and all methods run on one lazily created shared instance.
 */
package com.quararen.yum.laigao.http.json;

import android.content.Context;

import com.quararen.yum.laigao.App;
import com.quararen.yum.laigao.bean.ImageModle;
import com.quararen.yum.laigao.bean.InterviewDataModle;
import com.quararen.yum.laigao.bean.InterviewModle;
import com.quararen.yum.laigao.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterviewJson extends JsonPacket {

	public static InterviewJson interviewJson;

	public InterviewJson(Context context) {
		super(context);
	}

	public static InterviewJson instance(Context context) {
		if (interviewJson == null) {
			interviewJson = new InterviewJson(context);
		}
		return interviewJson;
	}

	/**
	 * Null or empty input returns null. Otherwise a list is returned: empty when "data" is not an
	 * array, and holding the interviews read before any failure.
	 */
	public List<InterviewModle> readJsonInterviewModles(String res) {
		List<InterviewModle> interviewModles = null;
		if (res != null && !res.equals("")) {
			try {
				interviewModles = new ArrayList<InterviewModle>();
				JSONObject jsonObject = new JSONObject(res);
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					InterviewModle interviewModle = new InterviewModle();
					JSONObject js = jsonArray.getJSONObject(i);
					interviewModle = readInterviewModle(js);
					interviewModles.add(interviewModle);
				}
			} catch (Exception e) {

			} finally {
				System.gc();
			}
		}
		return interviewModles;
	}

	/**
	 * Maps one interview object. "type" is stored as the status. "thumb_id" and "longimg_id" are
	 * read as strings and converted by StringUtils.toInt with a second argument of 0.
	 */
	private InterviewModle readInterviewModle(JSONObject jo) throws Exception {
		InterviewModle interviewModle = new InterviewModle();
		interviewModle.setId(getInt("id", jo));
		int uid = getInt("uid", jo);
		interviewModle.setUid(uid);
		String username = getString("user_name", jo);
		interviewModle.setUsername(username);

		int toUid = getInt("guest_uid", jo);
		interviewModle.setToUid(toUid);
		String toUsername = getString("guest_name", jo);
		interviewModle.setToUsername(toUsername);
		interviewModle.setToUserFace(getString("guest_face", jo));

		interviewModle.setTitle(getString("title", jo));
		String desc = "";
		// The description depends on the logged-in user. If the login id equals "uid", the text
		// names the guest, as in 我访谈"A" for guest_name A. If it equals "guest_uid", the text names
		// "user_name". For any other viewer it stays empty, and when both ids match the login the
		// first branch wins.
		if (uid == App.instance().getLoginUid()) {
			desc = "我访谈\"" + toUsername + "\"";
		} else if (toUid == App.instance().getLoginUid()) {
			desc = "\"" + username + "\"访谈我";
		}
		interviewModle.setDesc(desc);
		interviewModle.setThumb(getString("thumb", jo));
		interviewModle.setLongImg(getString("long_img", jo));
		interviewModle.setPtime(getString("ptime", jo));
		interviewModle.setThumb_id(StringUtils.toInt(
				getString("thumb_id", jo), 0));
		interviewModle.setLongimg_id(StringUtils.toInt(
				getString("longimg_id", jo), 0));
		interviewModle.setIsOpen(getInt("is_open", jo));
		interviewModle.setStatus(getInt("type", jo));
		return interviewModle;
	}

	/**
	 * This method starts from a fresh bean, and the result of readInterviewModle is assigned only
	 * after it returns. A response whose "data" is missing or not an object therefore returns an
	 * empty InterviewModle, as does a throw inside readInterviewModle. Only null or empty input
	 * returns null.
	 */
	public InterviewModle readJsonInterviewModle(String res) {
		InterviewModle interviewModle = new InterviewModle();
		if (res != null && !res.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(res);
				JSONObject js = jsonObject.getJSONObject("data");
				interviewModle = readInterviewModle(js);
			} catch (Exception e) {

			} finally {
				System.gc();
			}
			return interviewModle;
		}
		return null;
	}

	/**
	 * Null or empty input returns null. Otherwise each "data" element becomes one
	 * InterviewDataModle, and a failure stops the loop, leaving the messages already added.
	 */
	public List<InterviewDataModle> readJsonInterviewDataModles(String res) {
		List<InterviewDataModle> interviewDataModles = null;
		if (res != null && !res.equals("")) {
			try {
				interviewDataModles = new ArrayList<InterviewDataModle>();
				JSONObject jsonObject = new JSONObject(res);
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					InterviewDataModle interviewDataModle = new InterviewDataModle();
					JSONObject js = jsonArray.getJSONObject(i);

					// 基本信息
					interviewDataModle.setId(getInt("id", js));
					interviewDataModle.setUid(getInt("uid", js));
					interviewDataModle.setUsername(getString("user_name", js));

					interviewDataModle.setPortrait(getString("face", js));
					interviewDataModle.setUserType(getInt("type", js));
					interviewDataModle.setContent(getString("content", js));
					interviewDataModle.setFlowers(getString("flowers", js));
					interviewDataModle.setAdd_time(getString("add_time", js));
					interviewDataModle.setDatetime(getString("datetime", js));
					// Each location field defaults to an empty string when its key is absent.
					String latitude = "";
					if (js.has("latitude")) {
						latitude = getString("latitude", js);
					}
					String longitude = "";
					if (js.has("longitude")) {
						longitude = getString("longitude", js);
					}
					String position = "";
					if (js.has("position")) {
						position = getString("position", js);
					}
					interviewDataModle.setLatitude(latitude);
					interviewDataModle.setLongitude(longitude);
					interviewDataModle.setPosition(position);

					// 图集
					List<ImageModle> imgList = new ArrayList<ImageModle>();
					if (js.has("imgs")) {
						JSONArray jsArr = js.getJSONArray("imgs");
						imgList = readImgList(jsArr);
					}
					interviewDataModle.setImgList(imgList);

					// 视频
					String video_path = "";
					String video_cover = "";
					int video_id = 0;
					// A video counts only when its object has "src", and then its cover and id are
					// read as well. A "video" object without "src" leaves path and cover empty and
					// id 0, the same as no video at all.
					if (js.has("video")) {
						JSONObject videoObject = js.getJSONObject("video");
						if (videoObject.has("src")) {
							video_path = getString("src", videoObject);
							video_cover = getString("cover", videoObject);
							video_id = getInt("id", videoObject);
						}
					}
					interviewDataModle.setVideo_path(video_path);
					interviewDataModle.setViedeo_cover(video_cover);
					interviewDataModle.setVideo_id(video_id);
					// 声音
					String sound_path = "";
					String sound_length = "";
					int sound_id = 0;
					// Sound follows the same rule as video, with "length" read as a string in
					// place of a cover.
					if (js.has("sound")) {
						JSONObject soundObject = js.getJSONObject("sound");
						if (soundObject.has("src")) {
							sound_path = getString("src", soundObject);
							sound_length = getString("length", soundObject);
							sound_id = getInt("id", soundObject);
						}
					}
					interviewDataModle.setSound_path(sound_path);
					interviewDataModle.setSound_id(sound_id);
					interviewDataModle.setSound_length(sound_length);
					interviewDataModles.add(interviewDataModle);
				}
			} catch (Exception e) {

			} finally {
				System.gc();
			}
		}
		return interviewDataModles;
	}

	/**
	 * Each image object gives its "id" as a string and its "src" as the path, kept in array order.
	 * An element that is not a JSON object throws to the caller, ending its loop at that message.
	 */
	public List<ImageModle> readImgList(JSONArray jsonArray) throws Exception {
		List<ImageModle> imgList = new ArrayList<ImageModle>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject js = jsonArray.getJSONObject(i);
			ImageModle imgModle = new ImageModle();
			imgModle.setId(getString("id", js));
			imgModle.setPath(getString("src", js));
			imgList.add(imgModle);
		}
		return imgList;
	}
}
