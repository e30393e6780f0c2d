// Replacement server that stands in for the app's back ends: the nearby lists (/api/around/...):
// articles and lives, nearest first when the caller sends latitude/longitude.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class AroundApi {
	static void register(Map<String, Server.Handler> m) {
		m.put("api/around/documentlist", r -> around(r, "article"));
		m.put("api/around/livelist", r -> around(r, "live"));
		m.put("api/around/index", AroundApi::nearby);
	}

	/** Nearby row; lives take the place of their newest entry that has coordinates. */
	private static Map<String, Object> near(Map<String, Object> x, boolean isLive, Req r) {
		Map<String, Object> at = isLive ? null : x;
		if (isLive) {
			for (Map<String, Object> e : Db.where("livedata", e -> Db.i(e, "live_id") == Db.i(x, "id") && !Db.s(e, "latitude").isEmpty())) {
				at = e;
				break;
			}
		}
		Map<String, Object> out = isLive ? Db.map("id", x.get("id"), "title", Db.s(x, "title"), "desc", Db.s(x, "desc"), "thumb", LiveApi.pic(x, "thumb").isEmpty() ? Db.NO_IMAGE : LiveApi.pic(x, "thumb"),
				"ptime", Db.s(x, "ptime"), "uid", x.get("uid"), "user_name", Db.name(Db.i(x, "uid")), "views", Db.s(x, "views")) : ArticleApi.item(x);
		out.put("position", Db.s(at, "position"));
		double km = distance(r, at);
		out.put("distance", km < 0 ? "" : String.format("%.1fkm", km));
		out.put("km", km < 0 ? Double.MAX_VALUE : km);
		return out;
	}

	private static double distance(Req r, Map<String, Object> at) {
		try {
			double la1 = Math.toRadians(Double.parseDouble(r.get("latitude"))), lo1 = Math.toRadians(Double.parseDouble(r.get("longitude")));
			double la2 = Math.toRadians(Double.parseDouble(Db.s(at, "latitude"))), lo2 = Math.toRadians(Double.parseDouble(Db.s(at, "longitude")));
			double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin((lo2 - lo1) / 2), 2);
			return 2 * 6371 * Math.asin(Math.sqrt(h));
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** Nearest first when the caller sent a position, else newest first; is_daiyan/1 keeps lives with goods, else those without. */
	private static List<Map<String, Object>> nearList(Req r, String table, int daiyan) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> x : Db.where(table, x -> Db.s(x, "title").contains(r.get("keyword")))) {
			if (table.equals("article") || (Db.i(x, "goods_id") > 0) == (daiyan == 1)) out.add(near(x, table.equals("live"), r));
		}
		out.sort(Comparator.comparingDouble(x -> (Double) x.get("km")));
		for (Map<String, Object> x : out) x.remove("km");
		return out;
	}

	static Object around(Req r, String table) {
		return Req.list(nearList(r, table, r.num("is_daiyan")), r.page(), Req.PAGE);
	}

	static Object nearby(Req r) {
		List<Map<String, Object>> d = nearList(r, "article", -1), l = nearList(r, "live", 0), s = nearList(r, "live", 1);
		return Req.ok("", Db.map("document", d.subList(0, Math.min(4, d.size())), "live", l.subList(0, Math.min(4, l.size())), "shop", s.subList(0, Math.min(4, s.size()))));
	}
}
