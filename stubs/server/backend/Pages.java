// Replacement server that stands in for the app's back ends: the web pages the app shows in a
// WebView or shares (/api/html/..., /Study/.../study_id/{id}.html, /download/), plain HTML of
// their data.
package backend;

import java.util.Map;

final class Pages {
	static void register(Map<String, Server.Handler> m) {
		m.put("api/html/index", Pages::home);
		m.put("api/html/agreement", r -> page("用户协议", "<p>使用本应用即表示您同意：发布的内容须真实合法，不得侵犯他人权益；"
				+ "您的手机号仅用于登录和验证；违反协议的内容将被删除。</p>"));
		m.put("api/html/article", r -> article(r.num("article_id")));
		m.put("api/html/live", r -> live(r.num("live_id")));
		m.put("/Study/", r -> live(Db.n(r.path.replaceAll(".*/study_id/(\\d+).*", "$1"))));
		m.put("api/html/interview", r -> interview(r.num("interview_id")));
		m.put("/download/", r -> page("下载来稿", "<p>来稿：人人都是记者。请在应用市场搜索“来稿”下载安装。</p>"));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
	}

	private static String by(Map<String, Object> x) {
		return "<p>" + esc(Db.name(Db.i(x, "uid"))) + " " + Db.date(Long.parseLong(Db.s(x, "ptime")), "yyyy-MM-dd HH:mm") + "</p>";
	}

	/** A user's home page: profile and their posts; closed to others when the profile is not public. */
	static Object home(Req r) {
		Map<String, Object> u = Db.user(r.num("uid"));
		if (u == null) return page("主页", "<p>该用户不存在</p>");
		int uid = Db.i(u, "id");
		String title = Db.s(u, "user_name") + "的主页";
		if (Db.i(u, "is_open") != 1 && uid != r.me()) return page(title, "<p>该用户的主页未公开</p>");
		StringBuilder b = new StringBuilder("<img src=\"" + esc(Db.s(u, "face")) + "\" width=\"64\"><h1>" + esc(Db.s(u, "user_name")) + "</h1><p>" + esc(Db.s(u, "sign")) + "</p><ul>");
		for (Map<String, Object> a : Db.where("article", a -> Db.i(a, "uid") == uid)) link(b, "article/article_id/", a, "文章");
		for (Map<String, Object> l : Db.where("live", l -> Db.i(l, "uid") == uid)) link(b, "live/live_id/", l, "直播");
		for (Map<String, Object> v : Db.where("interview", v -> Db.i(v, "uid") == uid && Db.i(v, "status") != 2)) link(b, "interview/interview_id/", v, "访谈");
		return page(title, b + "</ul>");
	}

	private static void link(StringBuilder b, String path, Map<String, Object> x, String kind) {
		b.append("<li>[").append(kind).append("] <a href=\"/api/html/").append(path).append(x.get("id")).append("\">").append(esc(Db.s(x, "title"))).append("</a></li>");
	}

	static String article(int id) {
		Map<String, Object> a = Db.get("article", id);
		if (a == null) return page("文章不存在", "<p>该文章不存在或已被删除</p>");
		StringBuilder b = new StringBuilder("<h1>" + esc(Db.s(a, "title")) + "</h1>" + by(a) + "<article>" + Db.s(a, "body") + "</article><h2>评论</h2><ul>");
		for (Map<String, Object> c : Db.where("comment", c -> "document".equals(c.get("on")) && Db.i(c, "on_id") == id)) {
			b.append("<li>").append(esc(Db.name(Db.i(c, "uid")))).append("：").append(esc(Db.s(c, "content"))).append("</li>");
		}
		return page(Db.s(a, "title"), b + "</ul>");
	}

	private static String entries(String table, String key, int id) {
		StringBuilder b = new StringBuilder("<ul>");
		for (Map<String, Object> e : Db.where(table, e -> Db.i(e, key) == id)) {
			b.append("<li>").append(esc(Db.name(Db.i(e, "uid")))).append("：").append(esc(Db.s(e, "content")));
			for (Map<String, Object> img : Db.imgs(e, "imgs")) b.append("<img src=\"").append(esc(Db.s(img, "src"))).append("\" width=\"120\">");
			b.append("</li>");
		}
		return b + "</ul>";
	}

	static String live(int id) {
		Map<String, Object> l = Db.get("live", id);
		if (l == null) return page("直播不存在", "<p>该直播不存在或已被删除</p>");
		return page(Db.s(l, "title"), "<h1>" + esc(Db.s(l, "title")) + "</h1>" + by(l) + "<p>" + esc(Db.s(l, "desc")) + "</p>" + entries("livedata", "live_id", id));
	}

	static String interview(int id) {
		Map<String, Object> v = Db.get("interview", id);
		if (v == null) return page("访谈不存在", "<p>该访谈不存在或已被删除</p>");
		return page(Db.s(v, "title"), "<h1>" + esc(Db.s(v, "title")) + "</h1>" + by(v) + "<p>受访者：" + esc(Db.name(Db.i(v, "guest_uid"))) + "</p>"
				+ entries("interviewdata", "interview_id", id));
	}
}
