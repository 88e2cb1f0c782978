// Stands in for the member server: user names, registration, log-in by password and by session id.
package com.obdera.standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * /interface/checkuser.php, /interface/register.php, /interface/login.php and
 * /newApi/member/loginDisposApi.shtm. Users are seeded from [users]; the signing secrets come from
 * [member]. A user record is {userId, userName, password, trueName, phone}. Replies of register and
 * both log-ins carry data {userId, userName, sid}.
 */
public class MemberApi {

	/** User records by user name. */
	private final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
	/** Session id -> user name. */
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, String> keys = new HashMap<String, String>();
	private int nextId = 1000;

	MemberApi(StandInServer server) {
		for (String[] u : server.data.rows("users")) {
			users.put(u[1], u);
			nextId = Math.max(nextId, Integer.parseInt(u[0]));
		}
		for (String[] k : server.data.rows("member")) {
			keys.put(k[0], k[1]);
		}
		server.route("/interface/checkuser.php", this::checkUser);
		server.route("/interface/register.php", this::register);
		server.route("/interface/login.php", this::login);
		server.route("/newApi/member/loginDisposApi.shtm", this::loginBySid);
	}

	/** The record of a user name, or null. */
	public synchronized String[] user(String userName) {
		return users.get(userName);
	}

	/** params username. code 1: the name is free. */
	synchronized String checkUser(Map<String, String> params) {
		if (users.containsKey(params.get("username"))) {
			return Json.reply(0, "该用户名已被注册", null);
		}
		return Json.reply(1, "该用户名可以使用", null);
	}

	/** params username, passwd, truename, phone, mid, domain, memberlevel, memberkey, pkey. */
	synchronized String register(Map<String, String> params) {
		String name = params.get("username");
		String password = params.get("passwd");
		if (!memberSigned(params)) {
			return Json.reply(0, "签名错误", null);
		}
		if (name == null || !name.matches("[A-Za-z0-9_]{4,20}")) {
			return Json.reply(0, "用户名格式不正确", null);
		}
		if (users.containsKey(name)) {
			return Json.reply(0, "该用户名已被注册，请换一个", null);
		}
		if (password == null || password.length() < 6 || password.length() > 15) {
			return Json.reply(0, "密码须为6到15位", null);
		}
		String[] user = { String.valueOf(++nextId), name, password, value(params, "truename"), value(params, "phone") };
		users.put(name, user);
		return Json.reply(1, "注册成功", session(user));
	}

	/** params username, passwd, mid, domain, memberlevel, memberkey, pkey. */
	synchronized String login(Map<String, String> params) {
		if (!memberSigned(params)) {
			return Json.reply(0, "签名错误", null);
		}
		String[] user = users.get(params.get("username"));
		if (user == null || !user[2].equals(params.get("passwd"))) {
			return Json.reply(0, "用户名或密码错误", null);
		}
		return Json.reply(1, "登录成功", session(user));
	}

	/** params sid, time, pkey = md5(sid + time + loginkey). */
	synchronized String loginBySid(Map<String, String> params) {
		String sid = value(params, "sid");
		if (!md5(sid + value(params, "time") + keys.get("loginkey")).equals(params.get("pkey"))) {
			return Json.reply(0, "签名错误", null);
		}
		String name = sessions.get(sid);
		if (name == null) {
			return Json.reply(0, "登录已失效，请重新登录", null);
		}
		return Json.reply(1, "登录成功", Json.obj("userId", users.get(name)[0], "userName", name, "sid", sid));
	}

	/** pkey = md5(username + domain + passwd + memberlevel + personalkey). */
	private boolean memberSigned(Map<String, String> params) {
		String text = value(params, "username") + value(params, "domain") + value(params, "passwd")
				+ value(params, "memberlevel") + keys.get("personalkey");
		return md5(text).equals(params.get("pkey"));
	}

	private Map<String, Object> session(String[] user) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, user[1]);
		return Json.obj("userId", user[0], "userName", user[1], "sid", sid);
	}

	private static String value(Map<String, String> params, String key) {
		String v = params.get(key);
		return v == null ? "" : v;
	}

	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
