// Replacement server that stands in for the app's back ends: lives with co-broadcasters
// (/api/live/...), their entries (/api/livedata/...), interviews and their entries
// (/api/interview/..., /api/index/getInterviewId).
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class LiveApi {
	static void register(Map<String, Server.Handler> m) {
		m.put("api/live/add", LiveApi::saveLive);
		m.put("api/live/edit", LiveApi::saveLive);
		m.put("api/live/del", LiveApi::delLive);
		m.put("api/live/show", r -> {
			Map<String, Object> l = Db.get("live", r.num("id"));
			if (l == null) return Req.fail("该直播不存在或已被删除");
			l.put("views", Db.i(l, "views") + 1);
			return Req.ok("", live(l, r.me()));
		});
		m.put("api/live/lists", LiveApi::myLives);
		m.put("api/live/accountlist", LiveApi::coBroadcasters);
		m.put("api/live/accountoperation", LiveApi::answerXb);
		m.put("api/live/study_apply", LiveApi::studyApply);
		m.put("api/live/livedata", r -> entries("livedata", "live_id", r.get("live_id"), r, true));
		m.put("api/live/getlastdataid", r -> lastId("livedata", "live_id", r.get("live_id")));
		m.put("api/livedata/add", r -> saveEntry("livedata", "live_id", r));
		m.put("api/livedata/edit", r -> saveEntry("livedata", "live_id", r));
		m.put("api/livedata/del", r -> delEntry("livedata", "live_id", r));
		m.put("api/interview/add", LiveApi::saveInterview);
		m.put("api/interview/edit", LiveApi::saveInterview);
		m.put("api/interview/del", LiveApi::delInterview);
		m.put("api/interview/show", r -> Db.get("interview", r.num("id")) == null ? Req.fail("该访谈不存在或已被删除") : Req.ok("", interview(Db.get("interview", r.num("id")))));
		m.put("api/interview/lists", LiveApi::myInterviews);
		m.put("api/interview/accept", LiveApi::acceptInterview);
		m.put("api/interview/reporter", LiveApi::reporters);
		m.put("api/interview/intervidata", r -> entries("interviewdata", "interview_id", r.get("interview_id"), r, false));
		m.put("api/index/getinterviewid", r -> lastId("interviewdata", "interview_id", r.get("id")));
		m.put("api/interview/addinterview", r -> saveEntry("interviewdata", "interview_id", r));
		m.put("api/interview/editinterview", r -> saveEntry("interviewdata", "interview_id", r));
		m.put("api/interview/delinterview", r -> delEntry("interviewdata", "interview_id", r));
	}

	/** Hot list type of a live: 4 endorsement (has goods), 5 study, 2 plain. */
	static int hotType(Map<String, Object> l) {
		return Db.i(l, "goods_id") > 0 ? 4 : Db.i(l, "type") == 1 ? 5 : 2;
	}

	static List<Object> thumbs(Map<String, Object> x) {
		List<Object> out = new ArrayList<>();
		if (!Db.url(Db.i(x, "thumb")).isEmpty()) out.add(Db.url(Db.i(x, "thumb")));
		return out;
	}

	static String pic(Map<String, Object> x, String k) {
		return Db.url(Db.i(x, k));
	}

	static Map<String, Object> xb(int liveId, int uid) {
		return Db.one("xb", x -> Db.i(x, "live_id") == liveId && Db.i(x, "uid") == uid);
	}

	/** A live as the detail and the list read it, with is_xb/xb_status for the caller. */
	static Map<String, Object> live(Map<String, Object> l, int me) {
		Map<String, Object> x = Db.map("id", l.get("id"), "uid", l.get("uid"), "title", Db.s(l, "title"), "desc", Db.s(l, "desc"), "shop_id", Db.i(l, "shop_id"),
				"goods_id", Db.i(l, "goods_id"), "goods_name", Db.s(l, "goods_name"), "thumb", pic(l, "thumb"), "long_img", pic(l, "long_img"), "ptime", Db.s(l, "ptime"),
				"thumb_id", Db.s(l, "thumb"), "longimg_id", Db.s(l, "long_img"), "video_url", Db.s(l, "video_url"), "iframe_url", "",
				"start_time", Db.s(l, "start_time"), "end_time", Db.s(l, "end_time"), "is_open", Db.i(l, "is_open"), "type", Db.i(l, "type"));
		Map<String, Object> xb = xb(Db.i(l, "id"), me);
		if (xb != null) {
			x.put("is_xb", 1);
			x.put("xb_status", Db.i(xb, "status"));
		}
		return x;
	}

	static Object saveLive(Req r) {
		if (r.user() == null) return Req.fail("请先登录");
		if (r.get("title").trim().isEmpty()) return Req.fail("标题不能为空");
		Map<String, Object> l;
		if (r.path.toLowerCase().endsWith("/edit")) {
			l = Db.get("live", r.num("id"));
			if (l == null) return Req.fail("该直播不存在或已被删除");
			if (Db.i(l, "uid") != r.me()) return Req.fail("无权修改该直播");
		} else {
			l = Db.insert("live", "uid", r.me(), "views", 0, "ptime", Db.now());
		}
		l.put("title", r.get("title").trim());
		l.put("desc", r.get("description"));
		for (String k : new String[] {"thumb", "long_img", "shop_id", "goods_id", "type", "is_open"}) l.put(k, r.num(k));
		for (String k : new String[] {"goods_name", "video_url", "start_time", "end_time"}) l.put(k, r.get(k));
		int id = Db.i(l, "id");
		List<Integer> uids = Db.ids(r.get("xb_uids"));
		uids.removeIf(u -> u == r.me() || Db.user(u) == null);
		Db.remove("xb", x -> Db.i(x, "live_id") == id && !uids.contains(Db.i(x, "uid")));
		for (int u : uids) {
			if (xb(id, u) != null) continue;
			Db.insert("xb", "live_id", id, "uid", u, "status", 0);
			Db.message(u, r.me(), "协播邀请", Db.name(r.me()) + "邀请你协播直播《" + l.get("title") + "》", id);
		}
		return Req.ok("发布成功");
	}

	static Object delLive(Req r) {
		Map<String, Object> l = Db.get("live", r.num("id"));
		if (l == null) return Req.fail("该直播不存在或已被删除");
		if (Db.i(l, "uid") != r.me()) return Req.fail("无权删除该直播");
		int id = Db.i(l, "id");
		Db.remove("live", x -> x == l);
		Db.remove("xb", x -> Db.i(x, "live_id") == id);
		Db.remove("livedata", x -> Db.i(x, "live_id") == id);
		Db.remove("comment", c -> "live".equals(c.get("on")) && Db.i(c, "on_id") == id);
		return Req.ok("删除成功");
	}

	/** Lives the caller owns or is invited to co-broadcast. */
	static Object myLives(Req r) {
		int me = r.me();
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> l : Db.where("live", l -> (Db.i(l, "uid") == me || xb(Db.i(l, "id"), me) != null) && Db.s(l, "title").contains(r.get("keyword")))) out.add(live(l, me));
		return Req.list(out, r.page(), Req.PAGE);
	}

	static Object coBroadcasters(Req r) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> x : Db.t("xb")) {
			if (Db.i(x, "live_id") != r.num("live_id")) continue;
			Map<String, Object> u = Db.user(Db.i(x, "uid"));
			out.add(Db.map("uid", x.get("uid"), "user_name", Db.s(u, "user_name"), "face", Db.s(u, "face"), "sign", Db.s(u, "sign"), "status", Db.i(x, "status")));
		}
		return Req.ok("", out);
	}

	/** status 1 accepts, 2 refuses the caller's co-broadcast invitation. */
	static Object answerXb(Req r) {
		Map<String, Object> x = xb(r.num("live_id"), r.me());
		if (x == null) return Req.fail("没有该直播的协播邀请");
		if (r.num("status") != 1 && r.num("status") != 2) return Req.fail("参数错误");
		x.put("status", r.num("status"));
		Map<String, Object> l = Db.get("live", r.num("live_id"));
		Db.message(Db.i(l, "uid"), r.me(), "协播回复", Db.name(r.me()) + (r.num("status") == 1 ? "接受了" : "拒绝了") + "协播直播《" + Db.s(l, "title") + "》", Db.i(l, "id"));
		return Req.ok("操作成功");
	}

	static Object studyApply(Req r) {
		if (r.user() == null) return Req.fail("请先登录");
		if (r.get("name").isEmpty() || r.get("id_no").isEmpty() || r.get("mobile").isEmpty()) return Req.fail("请填写完整的申请资料");
		Map<String, Object> a = Db.insert("study_apply", "uid", r.me(), "ptime", Db.now());
		a.putAll(r.p);
		return Req.ok("申请已提交，请等待审核");
	}

	/** Who may add entries: the live's owner and accepted co-broadcasters; an interview's host and guest. */
	private static boolean author(String table, Map<String, Object> parent, int me) {
		if (parent == null || me == 0) return false;
		if (Db.i(parent, "uid") == me) return true;
		if (table.equals("livedata")) {
			Map<String, Object> x = xb(Db.i(parent, "id"), me);
			return x != null && Db.i(x, "status") == 1;
		}
		return Db.i(parent, "guest_uid") == me;
	}

	private static String parentTable(String table) {
		return table.equals("livedata") ? "live" : "interview";
	}

	static Object saveEntry(String table, String parentKey, Req r) {
		Map<String, Object> e;
		Map<String, Object> parent;
		if (r.path.toLowerCase().matches(".*/edit\\w*$")) {
			e = Db.get(table, r.num("id"));
			if (e == null || Db.i(e, "uid") != r.me()) return Req.fail("无权修改该内容");
			parent = Db.get(parentTable(table), Db.i(e, parentKey));
		} else {
			parent = Db.get(parentTable(table), r.num(parentKey));
			if (parent == null) return Req.fail("该内容不存在或已被删除");
			if (!author(table, parent, r.me())) return Req.fail("您没有发布权限");
			e = null;
		}
		List<Integer> imgs = Db.ids(r.get("image"));
		if (r.get("content").trim().isEmpty() && imgs.isEmpty() && r.num("sound") <= 0 && r.num("video") <= 0) return Req.fail("内容不能为空");
		if (e == null) e = Db.insert(table, parentKey, Db.i(parent, "id"), "uid", r.me(), "datetime", Db.now());
		e.put("content", r.get("content"));
		e.put("imgs", imgs);
		for (String k : new String[] {"sound", "video"}) e.put(k, r.num(k));
		for (String k : new String[] {"latitude", "longitude", "position"}) e.put(k, r.get(k));
		return Req.ok("发布成功");
	}

	static Object delEntry(String table, String parentKey, Req r) {
		Map<String, Object> e = Db.get(table, r.num("id"));
		if (e == null) return Req.fail("该内容不存在或已被删除");
		Map<String, Object> parent = Db.get(parentTable(table), Db.i(e, parentKey));
		if (Db.i(e, "uid") != r.me() && Db.i(parent, "uid") != r.me()) return Req.fail("无权删除该内容");
		Db.remove(table, x -> x == e);
		return Req.ok("删除成功");
	}

	/** Entries of one live (newest first) or interview (in order of posting, with type 1 host / 2 guest). */
	static Object entries(String table, String parentKey, String parentId, Req r, boolean newestFirst) {
		List<Map<String, Object>> rows = Db.where(table, e -> Db.i(e, parentKey) == Db.n(parentId));
		if (!newestFirst) java.util.Collections.reverse(rows);
		int host = Db.i(Db.get(parentTable(table), Db.n(parentId)), "uid");
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> e : rows) {
			int uid = Db.i(e, "uid");
			long t = Long.parseLong(Db.s(e, "datetime"));
			Map<String, Object> x = Db.map("id", e.get("id"), "uid", uid, "user_name", Db.name(uid), "face", Db.face(uid), "content", Db.s(e, "content"), "flowers", "0",
					"add_time", Db.date(t, "yyyy-MM-dd HH:mm"), "datetime", String.valueOf(t), "latitude", Db.s(e, "latitude"), "longitude", Db.s(e, "longitude"),
					"position", Db.s(e, "position"), "imgs", Db.imgs(e, "imgs"), "type", uid == host ? 1 : 2);
			if (!Db.url(Db.i(e, "video")).isEmpty()) x.put("video", Db.map("src", Db.url(Db.i(e, "video")), "cover", "", "id", Db.i(e, "video")));
			Map<String, Object> sound = Db.get("file", Db.i(e, "sound"));
			if (sound != null) x.put("sound", Db.map("src", sound.get("path"), "length", Db.s(sound, "length"), "id", sound.get("id")));
			out.add(x);
		}
		return Req.list(out, r.page(), Req.PAGE);
	}

	/** Id of the newest entry, for polling. */
	static Object lastId(String table, String parentKey, String parentId) {
		List<Map<String, Object>> rows = Db.where(table, e -> Db.i(e, parentKey) == Db.n(parentId));
		return Req.ok("", Db.map("id", rows.isEmpty() ? 0 : rows.get(0).get("id")));
	}

	/** Status in "type": 0 waiting for the guest, 1 accepted, 2 refused, 3 finished. */
	static Map<String, Object> interview(Map<String, Object> v) {
		int uid = Db.i(v, "uid"), guest = Db.i(v, "guest_uid");
		return Db.map("id", v.get("id"), "uid", uid, "user_name", Db.name(uid), "guest_uid", guest, "guest_name", Db.name(guest), "guest_face", Db.face(guest),
				"title", Db.s(v, "title"), "thumb", pic(v, "thumb"), "long_img", pic(v, "long_img"), "ptime", Db.s(v, "ptime"),
				"thumb_id", Db.s(v, "thumb"), "longimg_id", Db.s(v, "long_img"), "is_open", Db.i(v, "is_open"), "type", Db.i(v, "status"));
	}

	static Object saveInterview(Req r) {
		if (r.user() == null) return Req.fail("请先登录");
		boolean edit = r.path.toLowerCase().endsWith("/edit");
		Map<String, Object> v = edit ? Db.get("interview", r.num("id")) : null;
		if (edit && v == null) return Req.fail("该访谈不存在或已被删除");
		if (edit && Db.i(v, "uid") != r.me()) return Req.fail("无权修改该访谈");
		if (r.get("title").trim().isEmpty()) return Req.fail("标题不能为空");
		int guest = r.num("guest_uid");
		if (Db.user(guest) == null || guest == r.me()) return Req.fail("请选择受访者");
		if (v == null) v = Db.insert("interview", "uid", r.me(), "ptime", Db.now(), "status", 0);
		if (Db.i(v, "guest_uid") != guest) {
			v.put("guest_uid", guest);
			v.put("status", 0);
			Db.message(guest, r.me(), "访谈邀请", Db.name(r.me()) + "邀请你参加访谈《" + r.get("title").trim() + "》", Db.i(v, "id"));
		}
		v.put("title", r.get("title").trim());
		for (String k : new String[] {"thumb", "long_img", "is_open"}) v.put(k, r.num(k));
		return Req.ok("发布成功");
	}

	static Object delInterview(Req r) {
		Map<String, Object> v = Db.get("interview", r.num("id"));
		if (v == null) return Req.fail("该访谈不存在或已被删除");
		if (Db.i(v, "uid") != r.me()) return Req.fail("无权删除该访谈");
		int id = Db.i(v, "id");
		Db.remove("interview", x -> x == v);
		Db.remove("interviewdata", x -> Db.i(x, "interview_id") == id);
		Db.remove("comment", c -> "interview".equals(c.get("on")) && Db.i(c, "on_id") == id);
		return Req.ok("删除成功");
	}

	static Object myInterviews(Req r) {
		int me = r.me();
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> v : Db.where("interview", v -> (Db.i(v, "uid") == me || Db.i(v, "guest_uid") == me) && Db.s(v, "title").contains(r.get("keyword")))) out.add(interview(v));
		return Req.list(out, r.page(), Req.PAGE);
	}

	/** type 1 accepts, 2 refuses; only the guest answers. */
	static Object acceptInterview(Req r) {
		Map<String, Object> v = Db.get("interview", r.num("id"));
		if (v == null) return Req.fail("该访谈不存在或已被删除");
		if (Db.i(v, "guest_uid") != r.me()) return Req.fail("您不是该访谈的受访者");
		if (r.num("type") != 1 && r.num("type") != 2) return Req.fail("参数错误");
		v.put("status", r.num("type"));
		Db.message(Db.i(v, "uid"), r.me(), "访谈回复", Db.name(r.me()) + (r.num("type") == 1 ? "接受了" : "拒绝了") + "访谈《" + Db.s(v, "title") + "》", Db.i(v, "id"));
		return Req.ok("操作成功");
	}

	/** Users found by name or phone number, the caller left out. */
	static Object reporters(Req r) {
		String kw = r.get("keyword");
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> u : Db.where("user", u -> Db.i(u, "id") != r.me() && (Db.s(u, "user_name").contains(kw) || Db.s(u, "mobile").contains(kw)))) {
			out.add(Db.map("uid", u.get("id"), "user_name", Db.s(u, "user_name"), "face", Db.s(u, "face"), "sign", Db.s(u, "sign")));
		}
		return Req.list(out, r.page(), Req.PAGE);
	}
}
