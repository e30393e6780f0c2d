// Replacement server that stands in for the app's back ends: the in-memory data (tables of rows,
// sessions, SMS codes), the small seed data that no job of the app can create (banks, media
// units, stores, goods) and row helpers shared by the areas. Callers hold the Db.class lock.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Db {
	/** Host of seed image links; every host name of the app resolves to this server. */
	static final String STATIC = "https://news-api.example/static/";
	static final String NO_IMAGE = STATIC + "default.png";

	static final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
	static final Map<String, Integer> seq = new HashMap<>();
	/** PHPSESSID cookie value -> uid. */
	static final Map<String, Integer> sessions = new HashMap<>();
	/** mobile + "/" + type -> code, and mobile -> last code. */
	static final Map<String, String> sms = new HashMap<>(), lastSms = new HashMap<>();

	static void seed() {
		synchronized (Db.class) {
			if (!t("bank").isEmpty()) return;
			String[] banks = {"中国工商银行", "中国建设银行", "中国农业银行", "中国银行", "招商银行"};
			for (int i = 0; i < banks.length; i++) {
				insert("bank", "name", banks[i], "is_open", 1, "icon", STATIC + "bank" + (i + 1) + ".png", "bgimage", STATIC + "bankbg" + (i + 1) + ".png");
			}
			insert("media", "appname", "城市早报", "type", 1, "desc", "本地新闻客户端，招募通讯记者", "appicon", STATIC + "media1.png");
			insert("media", "appname", "江南广播", "type", 1, "desc", "广播电台App，欢迎投稿", "appicon", STATIC + "media2.png");
			insert("media", "appname", "生活家", "type", 2, "desc", "城市生活云媒号", "appicon", STATIC + "media3.png");
			insert("media", "appname", "财经观察", "type", 2, "desc", "财经资讯云媒号", "appicon", NO_IMAGE);
			insert("store", "shopname", "山里特产店", "desc", "农家土特产", "shopicon", STATIC + "store1.png");
			insert("store", "shopname", "西湖茶叶铺", "desc", "龙井、红茶", "shopicon", STATIC + "store2.png");
			insert("goods", "shopid", 1, "goodsname", "土蜂蜜", "desc", "500克装百花蜜", "price", "58.00", "salenum", 120, "type", "1");
			insert("goods", "shopid", 1, "goodsname", "山核桃", "desc", "手剥山核桃250克", "price", "39.90", "salenum", 86, "type", "1");
			insert("goods", "shopid", 2, "goodsname", "明前龙井", "desc", "特级明前龙井100克", "price", "128.00", "salenum", 45, "type", "1");
			insert("goods", "shopid", 2, "goodsname", "红茶礼盒", "desc", "九曲红梅礼盒", "price", "99.00", "salenum", 30, "type", "1");
		}
	}

	static List<Map<String, Object>> t(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	/** Adds a row with the next id of its table. */
	static Map<String, Object> insert(String table, Object... kv) {
		Map<String, Object> row = map(kv);
		int id = seq.merge(table, 1, Integer::sum);
		row.put("id", id);
		t(table).add(row);
		return row;
	}

	static Map<String, Object> get(String table, int id) {
		return one(table, m -> i(m, "id") == id);
	}

	static Map<String, Object> one(String table, Predicate<Map<String, Object>> p) {
		for (Map<String, Object> m : t(table)) if (p.test(m)) return m;
		return null;
	}

	/** Matching rows, newest (highest id) first. */
	static List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> p) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : t(table)) if (p.test(m)) out.add(0, m);
		return out;
	}

	static void remove(String table, Predicate<Map<String, Object>> p) {
		t(table).removeIf(p);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String s(Map<String, ?> m, String k) {
		Object v = m == null ? null : m.get(k);
		return v == null ? "" : v.toString();
	}

	static int i(Map<String, ?> m, String k) {
		return n(s(m, k));
	}

	/** The number in s ("12", "3.0"), or 0. */
	static int n(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String date(long unix, String fmt) {
		return new SimpleDateFormat(fmt).format(new Date(unix * 1000));
	}

	static Map<String, Object> user(int uid) {
		return get("user", uid);
	}

	static String name(int uid) {
		return s(user(uid), "user_name");
	}

	static String face(int uid) {
		return s(user(uid), "face");
	}

	/** Ids from a list such as "3,7" (any non-digit separates). */
	static List<Integer> ids(String s) {
		List<Integer> out = new ArrayList<>();
		for (String x : s.split("\\D+")) if (!x.isEmpty() && Integer.parseInt(x) > 0) out.add(Integer.parseInt(x));
		return out;
	}

	/** Public URL of an uploaded file, or "" if there is none with this id. */
	static String url(int fileId) {
		return s(get("file", fileId), "path");
	}

	@SuppressWarnings("unchecked")
	static List<Integer> list(Map<String, Object> row, String k) {
		Object v = row.get(k);
		return v instanceof List ? (List<Integer>) v : new ArrayList<>();
	}

	/** [{id, src}] for the picture ids stored under k. */
	static List<Map<String, Object>> imgs(Map<String, Object> row, String k) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (int id : list(row, k)) if (get("file", id) != null) out.add(map("id", String.valueOf(id), "src", url(id)));
		return out;
	}

	/** Text of an HTML body, shortened to n characters. */
	static String text(String html, int n) {
		String t = html.replaceAll("(?s)<[^>]*>", "").replace("&nbsp;", " ").trim();
		return t.length() > n ? t.substring(0, n) : t;
	}

	/** Adds a message for uid (listed in /api/message/index, announced by checkNew until read). */
	static void message(int uid, int from, String title, String content, int detailId) {
		if (uid > 0 && uid != from) insert("message", "uid", uid, "from", from, "title", title, "content", content, "detail_id", detailId, "is_read", 0, "createtime", now());
	}
}
