// Replacement server that stands in for the app's back ends: articles (/api/article/...),
// comments on articles, lives and interviews (/api/comment/...), subscriptions
// (/api/dingyue/...) and the hot list (/api/index/hot, a bare JSON array).
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ArticleApi {
	static void register(Map<String, Server.Handler> m) {
		m.put("api/article/add", ArticleApi::save);
		m.put("api/article/edit", ArticleApi::save);
		m.put("api/article/del", ArticleApi::del);
		m.put("api/article/documentlist", ArticleApi::mine);
		m.put("api/article/documentshow", ArticleApi::show);
		m.put("api/comment/index", ArticleApi::comments);
		m.put("api/comment/add", ArticleApi::comment);
		m.put("api/dingyue/check", r -> Db.one("dingyue", d -> Db.i(d, "uid") == r.me() && Db.i(d, "dy_uid") == r.num("dy_uid")) != null ? new Req.Raw("text/plain", "1".getBytes()) : new Req.Raw("text/plain", "0".getBytes()));
		m.put("api/dingyue/add", ArticleApi::subscribe);
		m.put("api/dingyue/lists", ArticleApi::subscriptions);
		m.put("api/index/hot", ArticleApi::hot);
	}

	static Object save(Req r) {
		if (r.user() == null) return Req.fail("请先登录");
		if (r.get("title").trim().isEmpty()) return Req.fail("标题不能为空");
		Map<String, Object> a;
		if (r.path.toLowerCase().endsWith("/edit")) {
			a = Db.get("article", r.num("id"));
			if (a == null) return Req.fail("该文章不存在或已被删除");
			if (Db.i(a, "uid") != r.me()) return Req.fail("无权修改该文章");
		} else {
			a = Db.insert("article", "uid", r.me(), "views", 0, "ptime", Db.now());
		}
		a.put("title", r.get("title").trim());
		a.put("body", r.get("content"));
		a.put("imgs", Db.ids(r.get("imgs")));
		for (String k : new String[] {"video", "is_open", "is_dashang"}) a.put(k, r.num(k));
		for (String k : new String[] {"latitude", "longitude", "position", "source_url"}) a.put(k, r.get(k));
		return Req.ok("发布成功");
	}

	static Object del(Req r) {
		Map<String, Object> a = Db.get("article", r.num("id"));
		if (a == null) return Req.fail("该文章不存在或已被删除");
		if (Db.i(a, "uid") != r.me()) return Req.fail("无权删除该文章");
		Db.remove("article", x -> x == a);
		Db.remove("comment", c -> "document".equals(c.get("on")) && Db.i(c, "on_id") == Db.i(a, "id"));
		return Req.ok("删除成功");
	}

	static String thumb(Map<String, Object> a) {
		List<Integer> imgs = Db.list(a, "imgs");
		return imgs.isEmpty() || Db.url(imgs.get(0)).isEmpty() ? Db.NO_IMAGE : Db.url(imgs.get(0));
	}

	/** A row of the list shape that "my articles" and the nearby lists read. */
	static Map<String, Object> item(Map<String, Object> a) {
		List<Integer> imgs = Db.list(a, "imgs");
		return Db.map("id", a.get("id"), "title", Db.s(a, "title"), "desc", Db.text(Db.s(a, "body"), 80), "thumb", thumb(a), "ptime", Db.s(a, "ptime"),
				"uid", a.get("uid"), "user_name", Db.name(Db.i(a, "uid")), "views", Db.s(a, "views"), "source_url", Db.s(a, "source_url"), "distance", "",
				"position", Db.s(a, "position"), "thumb_id", imgs.isEmpty() ? 0 : imgs.get(0), "is_open", Db.i(a, "is_open"));
	}

	static Object mine(Req r) {
		String kw = r.get("keyword");
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> a : Db.where("article", a -> Db.i(a, "uid") == r.me() && Db.s(a, "title").contains(kw))) out.add(item(a));
		return Req.list(out, r.page(), Req.PAGE);
	}

	static Object show(Req r) {
		Map<String, Object> a = Db.get("article", r.num("id"));
		if (a == null) return Req.fail("该文章不存在或已被删除");
		a.put("views", Db.i(a, "views") + 1);
		int id = Db.i(a, "id"), uid = Db.i(a, "uid");
		Map<String, Object> d = Db.map("id", id, "uid", uid, "user_name", Db.name(uid), "face", Db.face(uid), "ptime", Db.s(a, "ptime"), "title", Db.s(a, "title"),
				"body", Db.s(a, "body"), "link", r.base() + "/api/html/article/article_id/" + id,
				"comments", Db.where("comment", c -> "document".equals(c.get("on")) && Db.i(c, "on_id") == id).size(),
				"is_open", Db.i(a, "is_open"), "is_dashang", Db.i(a, "is_dashang"), "source_url", Db.s(a, "source_url"), "imgs", Db.imgs(a, "imgs"));
		if (!Db.url(Db.i(a, "video")).isEmpty()) d.put("video", Db.map("src", Db.url(Db.i(a, "video")), "cover", "", "id", Db.i(a, "video")));
		return Req.ok("", d);
	}

	/** What a comment is on: document_id (or news_id), live_id or interview_id. */
	private static String[] target(Req r) {
		if (!r.first("document_id", "news_id").isEmpty()) return new String[] {"document", r.first("document_id", "news_id")};
		if (!r.get("live_id").isEmpty()) return new String[] {"live", r.get("live_id")};
		return new String[] {"interview", r.get("interview_id")};
	}

	static Object comments(Req r) {
		String[] t = target(r);
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : Db.where("comment", c -> t[0].equals(c.get("on")) && Db.i(c, "on_id") == Db.n(t[1]))) {
			int uid = Db.i(c, "uid");
			out.add(Db.map("id", c.get("id"), "face", Db.face(uid), "dp_content", Db.s(c, "content"), "image", Db.s(c, "image"), "user_name", Db.name(uid), "uid", uid,
					"dp_time", Db.s(c, "dp_time")));
		}
		return Req.list(out, r.page(), Req.PAGE);
	}

	static Object comment(Req r) {
		if (r.user() == null) return Req.fail("请先登录");
		String[] t = target(r);
		String text = r.first("dp_content", "content");
		if (text.trim().isEmpty() && r.get("image").isEmpty()) return Req.fail("评论内容不能为空");
		Map<String, Object> on = Db.get("document".equals(t[0]) ? "article" : t[0], Db.n(t[1]));
		if (on == null) return Req.fail("评论的内容不存在或已被删除");
		Db.insert("comment", "on", t[0], "on_id", on.get("id"), "uid", r.me(), "content", text, "image", r.get("image"), "dp_time", Db.now());
		Db.message(Db.i(on, "uid"), r.me(), "新评论", Db.name(r.me()) + "评论了《" + Db.s(on, "title") + "》：" + text, Db.i(on, "id"));
		return Req.ok("评论成功");
	}

	/** Subscribes to dy_uid, or ends the subscription when there is one. */
	static Object subscribe(Req r) {
		if (r.user() == null) return Req.fail("请先登录");
		int dy = r.num("dy_uid");
		if (Db.user(dy) == null) return Req.fail("该用户不存在");
		Map<String, Object> d = Db.one("dingyue", x -> Db.i(x, "uid") == r.me() && Db.i(x, "dy_uid") == dy);
		if (d != null) {
			Db.remove("dingyue", x -> x == d);
			return Req.ok("已取消订阅");
		}
		Db.insert("dingyue", "uid", r.me(), "dy_uid", dy);
		Db.message(dy, r.me(), "新订阅", Db.name(r.me()) + "订阅了你", r.me());
		return Req.ok("订阅成功");
	}

	static Object subscriptions(Req r) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> d : Db.where("dingyue", x -> Db.i(x, "uid") == r.me())) {
			int dy = Db.i(d, "dy_uid");
			out.add(Db.map("id", d.get("id"), "user_name", Db.name(dy), "dy_uid", dy, "face", Db.face(dy), "sign", Db.s(Db.user(dy), "sign")));
		}
		return Req.list(out, r.page(), Req.PAGE);
	}

	/** Articles (type 1), lives (2, endorsement 4, study 5) and interviews (3), newest first. */
	static Object hot(Req r) {
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> a : Db.t("article")) {
			List<Object> thumbs = new ArrayList<>();
			for (int id : Db.list(a, "imgs")) if (!Db.url(id).isEmpty() && thumbs.size() < 3) thumbs.add(Db.url(id));
			all.add(hotItem(a, 1, Db.text(Db.s(a, "body"), 80), thumbs));
		}
		for (Map<String, Object> l : Db.t("live")) all.add(hotItem(l, LiveApi.hotType(l), Db.s(l, "desc"), LiveApi.thumbs(l)));
		for (Map<String, Object> v : Db.t("interview")) if (Db.i(v, "status") != 2) all.add(hotItem(v, 3, "", LiveApi.thumbs(v)));
		all.sort(Comparator.comparingLong((Map<String, Object> x) -> Long.parseLong(Db.s(x, "ptime"))).thenComparing(x -> Db.i(x, "id")).reversed());
		return ((Map<?, ?>) Req.list(all, r.page(), Req.PAGE)).get("data");
	}

	private static Map<String, Object> hotItem(Map<String, Object> x, int type, String desc, List<Object> thumbs) {
		return Db.map("id", x.get("id"), "title", Db.s(x, "title"), "desc", desc, "uid", x.get("uid"), "user_name", Db.name(Db.i(x, "uid")), "ptime", Db.s(x, "ptime"),
				"type", type, "thumb", thumbs);
	}
}
