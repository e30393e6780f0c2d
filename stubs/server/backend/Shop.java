// Replacement server that stands in for the app's back ends: the shop
// (/shop/index.php?act=laigaoapi&op=...) with its seeded stores and goods, promoters, and the
// shop pages the app opens in a browser (/mobile/index.php?app=goods|shop, /wap/tmpl/...).
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves the shop routes from the in-memory Db tables: register ties each route key to a handler,
 * stores, goodsList and goodsShow read the store, goods and promoter tables, and apply adds the
 * promoter rows that promoter and the status field of stores then report.
 */
final class Shop {
	static void register(Map<String, Server.Handler> m) {
		m.put("/shop/index.php#store_list", Shop::stores);
		m.put("/shop/index.php#my_store_list", Shop::stores);
		m.put("/shop/index.php#store_goods_list", Shop::goodsList);
		m.put("/shop/index.php#store_goods_show", Shop::goodsShow);
		m.put("/shop/index.php#reporter_store", Shop::apply);
		m.put("/mobile/index.php#goods", r -> goodsPage(r.num("goods_id")));
		m.put("/wap/tmpl/product_detail.html", r -> goodsPage(r.num("goods_id")));
		m.put("/mobile/index.php#shop", r -> {
			Map<String, Object> s = Db.get("store", r.num("store_id"));
			StringBuilder b = new StringBuilder("<p>" + Pages.esc(Db.s(s, "desc")) + "</p><ul>");
			for (Map<String, Object> g : Db.t("goods")) {
				if (Db.i(g, "shopid") == r.num("store_id")) b.append("<li><a href=\"/mobile/index.php?app=goods&act=goods_show&goods_id=").append(g.get("id")).append("\">").append(Pages.esc(Db.s(g, "goodsname"))).append("</a></li>");
			}
			return Pages.page(Db.s(s, "shopname"), b + "</ul>");
		});
	}

	static boolean promoter(int uid, int shopid) {
		return Db.one("promoter", x -> Db.i(x, "uid") == uid && Db.i(x, "shopid") == shopid) != null;
	}

	/** store_list (keyword) or my_store_list (stores the uid promotes); status 1 = promoter. */
	static Object stores(Req r) {
		int uid = r.uid();
		boolean mine = "my_store_list".equals(r.get("op"));
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> s : Db.t("store")) {
			int id = Db.i(s, "id");
			if (mine ? !promoter(uid, id) : !Db.s(s, "shopname").contains(r.get("keyword"))) continue;
			out.add(Db.map("shopid", id, "shopname", Db.s(s, "shopname"), "shopicon", Db.s(s, "shopicon"), "desc", Db.s(s, "desc"), "status", promoter(uid, id) ? 1 : 0));
		}
		return Req.list(out, r.page(), Req.PAGE);
	}

	static String image(Map<String, Object> g) {
		return Db.STATIC + "goods" + g.get("id") + ".png";
	}

	static Object goodsList(Req r) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> g : Db.t("goods")) {
			if (Db.i(g, "shopid") != r.num("shopid") || !Db.s(g, "goodsname").contains(r.get("keyword"))) continue;
			out.add(Db.map("shopid", g.get("shopid"), "goods_id", g.get("id"), "goodsname", Db.s(g, "goodsname"), "image", image(g), "desc", Db.s(g, "desc"),
					"pirce", Db.s(g, "price"), "type", Db.s(g, "type")));
		}
		return Req.list(out, r.page(), Req.PAGE);
	}

	static Object goodsShow(Req r) {
		Map<String, Object> g = Db.get("goods", r.num("goods_id"));
		if (g == null) return Req.fail("该商品不存在");
		List<Object> images = new ArrayList<>();
		images.add(image(g));
		images.add(Db.STATIC + "goods" + g.get("id") + "b.png");
		return Req.ok("", Db.map("goods_id", g.get("id"), "goodsname", Db.s(g, "goodsname"), "desc", Db.s(g, "desc"), "pirce", Db.s(g, "price"),
				"goods_salenum", Db.i(g, "salenum"), "goods_image", images));
	}

	/** Becomes the store's promoter (stores take every applicant). */
	static Object apply(Req r) {
		if (Db.user(r.uid()) == null) return Req.fail("请先登录");
		if (Db.get("store", r.num("shopid")) == null) return Req.fail("该店铺不存在");
		if (promoter(r.uid(), r.num("shopid"))) return Req.fail("您已经是该店铺的推销员");
		Db.insert("promoter", "uid", r.uid(), "shopid", r.num("shopid"), "name", r.get("name"));
		return Req.ok("申请成功，您已成为该店铺的推销员");
	}

	static String goodsPage(int id) {
		Map<String, Object> g = Db.get("goods", id);
		if (g == null) return Pages.page("商品不存在", "");
		return Pages.page(Db.s(g, "goodsname"), "<img src=\"" + image(g) + "\"><p>￥" + Pages.esc(Db.s(g, "price")) + "</p><p>" + Pages.esc(Db.s(g, "desc")) + "</p>");
	}
}
