// Replacement server that stands in for the app's back ends: the caller's messages
// (/api/message/index; comments, subscriptions and invitations write them), the notice poll
// (/api/message/checkNew, the unread messages), feedback and the update check (the latest release,
// version 2).
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MessageApi {
	static void register(Map<String, Server.Handler> m) {
		m.put("api/message/index", MessageApi::messages);
		m.put("api/message/checknew", MessageApi::checkNew);
		m.put("api/feedback/add", MessageApi::feedback);
		m.put("api/update/checkupdate", r -> Req.ok("", Db.map("versionCode", 2, "versionName", "1.1",
				"app_url", r.base() + "/download/", "updateLog", "修复已知问题")));
	}

	/** A page of messages, newest first; listing them marks them read. */
	static Object messages(Req r) {
		List<Object> out = new ArrayList<>();
		List<Map<String, Object>> rows = Db.where("message", x -> Db.i(x, "uid") == r.me());
		int from = (r.page() - 1) * Req.PAGE;
		for (Map<String, Object> x : rows.subList(Math.min(from, rows.size()), Math.min(from + Req.PAGE, rows.size()))) {
			out.add(Db.map("messageId", Db.s(x, "id"), "title", Db.s(x, "title"), "content", Db.s(x, "content"), "createtime", Db.s(x, "createtime"),
					"is_read", Db.s(x, "is_read"), "user_name", Db.name(Db.i(x, "from"))));
			x.put("is_read", 1);
		}
		return Req.ok("", out);
	}

	/** Unread messages, as notices of type 2 (they open the message list). */
	static Object checkNew(Req r) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> x : Db.where("message", x -> Db.i(x, "uid") == r.me() && Db.i(x, "is_read") == 0)) {
			out.add(Db.map("id", x.get("id"), "type", 2, "title", Db.s(x, "title"), "content", Db.s(x, "content"), "detail_id", Db.i(x, "detail_id")));
		}
		return Req.ok("", out);
	}

	static Object feedback(Req r) {
		if (r.get("content").trim().isEmpty()) return Req.fail("请填写反馈内容");
		Db.insert("feedback", "uid", r.me(), "title", r.get("title"), "content", r.get("content"), "ptime", Db.now());
		return Req.ok("感谢您的反馈");
	}
}
