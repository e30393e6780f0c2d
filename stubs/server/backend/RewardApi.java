// Replacement server that stands in for the app's back ends: the reward wallet (/api/reward/...,
// payment password and WeChat binding under /api/user/...). Balances are kept in cents; money
// comes in only through Server.income (tips and fees paid outside the app) and leaves only
// through exchange, bank card and WeChat withdrawals, each with a record.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class RewardApi {
	static final long MIN_WITHDRAW = 10000;

	static void register(Map<String, Server.Handler> m) {
		m.put("api/user/set_payment_pwd", RewardApi::setPaymentPwd);
		m.put("api/user/payment_pwd", r -> Db.user(r.uid()) != null && !r.get("payment_pwd").isEmpty() && r.get("payment_pwd").equals(Db.s(Db.user(r.uid()), "payment_pwd"))
				? Req.ok("") : Req.fail("提现密码错误"));
		m.put("api/user/binding", RewardApi::bindWechat);
		m.put("api/reward/record", RewardApi::records);
		m.put("api/reward/exchange", RewardApi::exchange);
		m.put("api/reward/bankcard_list", r -> Req.ok("", Db.t("bank")));
		m.put("api/reward/my_bankcard_list", RewardApi::cards);
		m.put("api/reward/add_bankcard", RewardApi::addCard);
		m.put("api/reward/del_bankcard", RewardApi::delCard);
		m.put("api/reward/validate_code", r -> UserApi.code(r.get("mobile"), "3", r.get("code")) ? Req.ok("验证成功") : Req.fail("验证码错误"));
		m.put("api/reward/bankcard_packets", RewardApi::toBankCard);
		m.put("api/reward/wx_packets", RewardApi::toWechat);
	}

	/** Yuan text such as "12.5" in cents; NumberFormatException when it is no amount. */
	static long cents(String yuan) {
		return new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.DOWN).longValueExact();
	}

	static String yuan(long cents) {
		return BigDecimal.valueOf(cents, 2).toPlainString();
	}

	/** Adds cents (negative to take) to uid's balance and writes the record. */
	static void move(int uid, long cents, int type, String message) {
		Map<String, Object> u = Db.user(uid);
		if (u == null) throw new IllegalArgumentException("no user " + uid);
		u.put("money", (Long) u.get("money") + cents);
		Db.insert("record", "uid", uid, "money", cents, "type", type, "message", message, "ptime", Db.now());
	}

	static Object setPaymentPwd(Req r) {
		Map<String, Object> u = Db.user(r.uid());
		if (u == null) return Req.fail("请先登录");
		if (!r.get("payment_pwd").matches("\\d{6}")) return Req.fail("支付密码须为6位数字");
		u.put("payment_pwd", r.get("payment_pwd"));
		return Req.ok("设置成功");
	}

	/** errorCode 2 when this WeChat account is bound already. */
	static Object bindWechat(Req r) {
		Map<String, Object> u = Db.user(r.uid());
		if (u == null) return Req.fail("请先登录");
		if (r.get("openid").isEmpty()) return Req.fail("微信授权失败");
		if (r.get("openid").equals(u.get("wx_openid"))) return Req.result(2, "已绑定");
		u.put("wx_openid", r.get("openid"));
		return Req.ok("绑定成功");
	}

	static Object records(Req r) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> x : Db.where("record", x -> Db.i(x, "uid") == r.uid())) {
			out.add(Db.map("id", x.get("id"), "uid", x.get("uid"), "ptime", Db.s(x, "ptime"), "money", yuan((Long) x.get("money")), "type", x.get("type"), "message", x.get("message")));
		}
		return Req.ok("", out);
	}

	/** Takes an amount out of the balance; refuses zero, bad amounts and more than the balance. */
	private static Object take(Req r, String amount, long min, int type, String message) {
		Map<String, Object> u = Db.user(r.uid());
		if (u == null) return Req.fail("请先登录");
		long c;
		try {
			c = cents(amount);
		} catch (RuntimeException e) {
			return Req.fail("请输入正确的金额");
		}
		if (c <= 0) return Req.fail("请输入正确的金额");
		if (c < min) return Req.fail("提现金额不能少于" + yuan(min) + "元");
		if (c > (Long) u.get("money")) return Req.fail("余额不足");
		move(r.uid(), -c, type, message);
		return Req.ok("操作成功");
	}

	static Object exchange(Req r) {
		return take(r, r.get("reward"), 0, 1, "兑换");
	}

	static Object toBankCard(Req r) {
		Map<String, Object> card = Db.get("bankcard", r.num("bankcard_id"));
		if (card == null || Db.i(card, "uid") != r.uid()) return Req.fail("请选择银行卡");
		String n = Db.s(card, "number");
		return take(r, r.get("money"), MIN_WITHDRAW, 3, "提现到" + Db.s(Db.get("bank", Db.i(card, "bank_id")), "name") + "(" + n.substring(Math.max(0, n.length() - 4)) + ")");
	}

	static Object toWechat(Req r) {
		if (Db.s(Db.user(r.uid()), "wx_openid").isEmpty()) return Req.fail("请先绑定微信");
		return take(r, yuan(MIN_WITHDRAW), MIN_WITHDRAW, 3, "微信红包提现");
	}

	static Object cards(Req r) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : Db.where("bankcard", c -> Db.i(c, "uid") == r.uid())) {
			Map<String, Object> bank = Db.get("bank", Db.i(c, "bank_id"));
			Map<String, Object> x = Db.map("bank_name", Db.s(bank, "name"), "icon", Db.s(bank, "icon"), "bgimage", Db.s(bank, "bgimage"));
			x.putAll(c);
			out.add(x);
		}
		return Req.ok("", out);
	}

	static Object addCard(Req r) {
		if (Db.user(r.uid()) == null) return Req.fail("请先登录");
		if (Db.get("bank", r.num("bank_id")) == null) return Req.fail("请选择银行");
		if (!r.get("number").matches("\\d{16}|\\d{19}")) return Req.fail("请输入正确的银行卡号");
		if (r.get("name").trim().isEmpty()) return Req.fail("请输入持卡人姓名");
		String number = r.get("number");
		if (Db.one("bankcard", c -> Db.i(c, "uid") == r.uid() && number.equals(c.get("number"))) != null) return Req.fail("该银行卡已添加");
		Db.insert("bankcard", "uid", r.uid(), "name", r.get("name").trim(), "bank_id", r.num("bank_id"), "bank_type", r.num("bank_type") == 2 ? 2 : 1,
				"bank_address", r.get("bank_address"), "mobile", r.get("mobile"), "number", number);
		return Req.ok("添加成功");
	}

	static Object delCard(Req r) {
		Map<String, Object> c = Db.get("bankcard", r.num("id"));
		if (c == null || Db.i(c, "uid") != r.uid()) return Req.fail("该银行卡不存在");
		Db.remove("bankcard", x -> x == c);
		return Req.ok("删除成功");
	}
}
