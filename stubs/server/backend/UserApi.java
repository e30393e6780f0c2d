// Replacement server that stands in for the app's back ends: accounts (/api/user/..., SMS codes
// from /api/Sendcode/get_phone_code, which are printed to the log and kept for Server.smsCode
// instead of being sent).
package backend;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

/**
 * Codes sit in Db.sms under mobile plus "/" plus type, so reg accepts only a code that sendCode
 * made with type 1, and resetForgotten only one made with type 2. login and apilogin record the
 * uid through r.login, and info, edit, changePassword and editface read that user back through
 * r.user.
 */
final class UserApi {
	private static final Random RND = new Random();

	static void register(Map<String, Server.Handler> m) {
		m.put("api/sendcode/get_phone_code", UserApi::sendCode);
		m.put("api/user/reg", UserApi::reg);
		m.put("api/user/login", UserApi::login);
		m.put("api/user/apilogin", UserApi::apilogin);
		m.put("api/user/profile", UserApi::resetForgotten);
		m.put("api/user/reset", UserApi::changePassword);
		m.put("api/user/info", UserApi::info);
		m.put("api/user/edit", UserApi::edit);
		m.put("api/user/editface", UserApi::editface);
	}

	static Map<String, Object> byMobile(String mobile) {
		return mobile.isEmpty() ? null : Db.one("user", u -> mobile.equals(u.get("mobile")));
	}

	/** Type 1 registration, 2 password reset, 3 bank card. */
	static Object sendCode(Req r) {
		String mobile = r.get("mobile"), type = r.get("type");
		if (!mobile.matches("1\\d{10}")) return Req.fail("请输入正确的手机号码");
		if ("1".equals(type) && byMobile(mobile) != null) return Req.fail("该手机号已注册");
		if ("2".equals(type) && byMobile(mobile) == null) return Req.fail("该手机号未注册");
		String code = String.format("%06d", RND.nextInt(1000000));
		Db.sms.put(mobile + "/" + type, code);
		Db.lastSms.put(mobile, code);
		System.out.println("[backend] SMS to " + mobile + " (type " + type + "): code " + code);
		return Req.ok("验证码已发送");
	}

	/** Checks and uses up the last code sent to mobile with this type. */
	static boolean code(String mobile, String type, String code) {
		if (code.isEmpty() || !code.equals(Db.sms.get(mobile + "/" + type))) return false;
		Db.sms.remove(mobile + "/" + type);
		return true;
	}

	static Map<String, Object> userJson(Map<String, Object> u, String msg) {
		Map<String, Object> out = Req.ok(msg);
		out.put("user", Db.map("uid", Db.i(u, "id"), "mobile", Db.s(u, "mobile"), "user_name", Db.s(u, "user_name"), "face", Db.s(u, "face"), "group_id", Db.i(u, "group_id")));
		out.put("uc_js", new ArrayList<>());
		return out;
	}

	static Map<String, Object> newUser(String mobile, String password, String name, String face, int gender) {
		return Db.insert("user", "mobile", mobile, "password", password, "user_name", name, "face", face.isEmpty() ? Db.STATIC + "face.png" : face,
				"gender", gender, "sign", "", "is_open", 1, "group_id", 1, "money", 0L, "payment_pwd", "", "ptime", Db.now());
	}

	static Object reg(Req r) {
		String mobile = r.get("mobile"), pwd = r.get("password");
		if (mobile.isEmpty() || pwd.isEmpty()) return Req.fail("请填写手机号和密码");
		if (byMobile(mobile) != null) return Req.fail("该手机号已注册");
		if (!code(mobile, "1", r.get("code"))) return Req.fail("验证码错误");
		Map<String, Object> u = newUser(mobile, pwd, r.get("username").isEmpty() ? mobile : r.get("username"), "", 1);
		return userJson(u, "注册成功");
	}

	static Object login(Req r) {
		String name = r.get("username"), pwd = r.get("password");
		Map<String, Object> u = Db.one("user", x -> !pwd.isEmpty() && pwd.equals(x.get("password")) && (name.equals(x.get("mobile")) || name.equals(x.get("user_name"))));
		if (u == null) return Req.fail("用户名或密码错误");
		u.put("device_token", r.get("device_token"));
		r.login(Db.i(u, "id"));
		return userJson(u, "登录成功");
	}

	/** Sign-in through WeChat (1), QQ (2) or Weibo (3): the account of that openid, made on first use. */
	static Object apilogin(Req r) {
		String openid = r.get("openid"), platform = r.get("api_platform");
		if (openid.isEmpty()) return Req.fail("授权失败");
		Map<String, Object> u = Db.one("user", x -> openid.equals(x.get("openid")) && platform.equals(x.get("api_platform")));
		if (u == null) {
			u = newUser("", "", r.get("username").isEmpty() ? "用户" + openid : r.get("username"), r.get("face"), "1".equals(r.get("sex")) ? 1 : 2);
			u.put("openid", openid);
			u.put("api_platform", platform);
		}
		u.put("device_token", r.get("device_token"));
		r.login(Db.i(u, "id"));
		return userJson(u, "登录成功");
	}

	static Object resetForgotten(Req r) {
		Map<String, Object> u = byMobile(r.get("mobile"));
		if (u == null) return Req.fail("该手机号未注册");
		if (r.get("password").isEmpty()) return Req.fail("请输入新密码");
		if (!code(r.get("mobile"), "2", r.get("code"))) return Req.fail("验证码错误");
		u.put("password", r.get("password"));
		return Req.ok("密码已重置");
	}

	static Object changePassword(Req r) {
		Map<String, Object> u = r.user();
		if (u == null) return Req.fail("请先登录");
		if (!Db.s(u, "password").equals(r.get("oldpassword"))) return Req.fail("原密码错误");
		if (r.get("newpassword").isEmpty()) return Req.fail("请输入新密码");
		u.put("password", r.get("newpassword"));
		return Req.ok("密码修改成功");
	}

	static Object info(Req r) {
		Map<String, Object> u = r.user();
		if (u == null) return Req.fail("请先登录");
		int uid = Db.i(u, "id");
		return Req.ok("", Db.map("user_name", Db.s(u, "user_name"), "mobile", Db.s(u, "mobile"), "face", Db.s(u, "face"), "gender", Db.i(u, "gender"),
				"articlecount", Db.where("article", a -> Db.i(a, "uid") == uid).size(),
				"livecount", Db.where("live", a -> Db.i(a, "uid") == uid).size(),
				"msgcount", Db.where("message", a -> Db.i(a, "uid") == uid && Db.i(a, "is_read") == 0).size(),
				"interviewcount", Db.where("interview", a -> Db.i(a, "uid") == uid || Db.i(a, "guest_uid") == uid).size(),
				"is_open", Db.i(u, "is_open"), "sign", Db.s(u, "sign"), "reward", RewardApi.yuan((Long) u.get("money")),
				"is_paypwd", Db.s(u, "payment_pwd").isEmpty() ? 0 : 1));
	}

	/** One field per call: nickname, sign, sex (1 male, 2 female) or is_open. */
	static Object edit(Req r) {
		Map<String, Object> u = r.user();
		if (u == null) return Req.fail("请先登录");
		if (r.p.containsKey("nickname")) {
			if (r.get("nickname").trim().isEmpty()) return Req.fail("昵称不能为空");
			u.put("user_name", r.get("nickname").trim());
		} else if (r.p.containsKey("sign")) {
			u.put("sign", r.get("sign"));
		} else if (r.p.containsKey("sex")) {
			u.put("gender", r.num("sex") == 1 ? 1 : 2);
		} else if (r.p.containsKey("is_open")) {
			u.put("is_open", r.num("is_open") == 1 ? 1 : 0);
		} else {
			return Req.fail("没有要修改的内容");
		}
		return Req.ok("修改成功");
	}

	static Object editface(Req r) {
		Map<String, Object> u = r.user();
		if (u == null) return Req.fail("请先登录");
		Map<String, Object> f = Files.save(r, "picture");
		if (f != null) u.put("face", f.get("path"));
		return Files.answer(f);
	}
}
