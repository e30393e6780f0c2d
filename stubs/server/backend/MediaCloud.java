// Replacement server that stands in for the app's back ends: the media cloud
// (/api.php?ctl=laigao&act=..., its pages /index.php?ctl=download|ymh_main) and the invitations
// that media units and stores send (/api/user/message, answered by /api/user/signed).
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MediaCloud {
	static void register(Map<String, Server.Handler> m) {
		m.put("/api.php#medialist", MediaCloud::units);
		m.put("/api.php#my_media", MediaCloud::units);
		m.put("/api.php#addjizhe", MediaCloud::apply);
		m.put("/index.php#download", r -> Pages.page("下载" + Db.s(Db.get("media", r.num("id")), "appname"), "<p>" + Pages.esc(Db.s(Db.get("media", r.num("id")), "desc")) + "</p>"));
		m.put("/index.php#ymh_main", r -> Pages.page(Db.s(Db.get("media", r.num("id")), "appname"), "<p>" + Pages.esc(Db.s(Db.get("media", r.num("id")), "desc")) + "</p>"));
		m.put("api/user/message", MediaCloud::invites);
		m.put("api/user/signed", MediaCloud::answer);
	}

	static boolean member(int uid, int unit) {
		return Db.one("member", x -> Db.i(x, "uid") == uid && Db.i(x, "media_id") == unit) != null;
	}

	/** medialist (optional type 1 App / 2 account, keyword) or my_media (the uid's units); status 1 = member. */
	static Object units(Req r) {
		int uid = r.uid(), type = r.num("type");
		boolean mine = "my_media".equals(r.get("act"));
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> u : Db.t("media")) {
			int id = Db.i(u, "id");
			if (mine ? !member(uid, id) : (type > 0 && Db.i(u, "type") != type) || !Db.s(u, "appname").contains(r.get("keyword"))) continue;
			out.add(Db.map("appid", id, "appname", Db.s(u, "appname"), "appicon", Db.s(u, "appicon"), "desc", Db.s(u, "desc"), "status", member(uid, id) ? 1 : 0, "type", Db.i(u, "type")));
		}
		return Req.list(out, r.page(), Req.PAGE);
	}

	/** Joins the unit given as appid or media_id (units take every reporter who applies). */
	static Object apply(Req r) {
		int id = r.num("appid") > 0 ? r.num("appid") : r.num("media_id");
		if (Db.user(r.uid()) == null) return Req.fail("请先登录");
		if (Db.get("media", id) == null) return Req.fail("该媒体不存在");
		if (member(r.uid(), id)) return Req.fail("您已经是该媒体的成员");
		Db.insert("member", "uid", r.uid(), "media_id", id, "name", r.get("name"));
		return Req.ok("申请成功");
	}

	/** Used by Server.invite: kind "appid"/"media_id" (a media unit) or "shop_id" (a store). */
	static void invite(int uid, String kind, int id, String content) {
		boolean shop = kind.equals("shop_id");
		Map<String, Object> from = Db.get(shop ? "store" : "media", id);
		if (Db.user(uid) == null || from == null) throw new IllegalArgumentException("no user " + uid + " or " + kind + " " + id);
		Db.insert("invite", "uid", uid, "shop", shop, "unit", id, "content", content, "status", "2", "ptime", Db.now());
		Db.message(uid, 0, "邀请", Db.s(from, shop ? "shopname" : "appname") + "：" + content, id);
	}

	/** The caller's media invitations, or store invitations with /type/3. */
	static Object invites(Req r) {
		boolean shop = r.num("type") == 3;
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> x : Db.where("invite", x -> Db.i(x, "uid") == r.me() && shop == (Boolean) x.get("shop"))) {
			Map<String, Object> from = Db.get(shop ? "store" : "media", Db.i(x, "unit"));
			int unit = Db.i(x, "unit"), type = Db.i(from, "type");
			out.add(Db.map("id", x.get("id"), "appid", !shop && type == 1 ? unit : 0, "media_id", !shop && type != 1 ? unit : 0, "shop_id", shop ? unit : 0,
					"appname", Db.s(from, shop ? "shopname" : "appname"), "appicon", Db.s(from, shop ? "shopicon" : "appicon"), "content", Db.s(x, "content"),
					"status", Db.s(x, "status"), "create_time", Db.date(Long.parseLong(Db.s(x, "ptime")), "yyyy-MM-dd HH:mm")));
		}
		return Req.list(out, r.page(), Req.PAGE);
	}

	/** type 1 accepts (joins the unit or becomes the store's promoter), -1 refuses. */
	static Object answer(Req r) {
		boolean shop = r.num("shop_id") > 0;
		int unit = shop ? r.num("shop_id") : r.num("appid") > 0 ? r.num("appid") : r.num("media_id");
		Map<String, Object> x = Db.one("invite", i -> Db.i(i, "uid") == r.me() && shop == (Boolean) i.get("shop") && Db.i(i, "unit") == unit && "2".equals(i.get("status")));
		if (x == null) return Req.fail("该邀请不存在或已处理");
		if (r.num("type") != 1 && r.num("type") != -1) return Req.fail("参数错误");
		x.put("status", r.get("type"));
		if (r.num("type") == 1 && shop && !Shop.promoter(r.me(), unit)) Db.insert("promoter", "uid", r.me(), "shopid", unit, "name", Db.name(r.me()));
		if (r.num("type") == 1 && !shop && !member(r.me(), unit)) Db.insert("member", "uid", r.me(), "media_id", unit, "name", Db.name(r.me()));
		return Req.ok(r.num("type") == 1 ? "已接受邀请" : "已拒绝邀请");
	}
}
