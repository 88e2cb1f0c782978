// Stand-in for the maker's framework: the member server's URLs and replies.
package com.obdera.frame.app;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.config.ConfigManager;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DeviceUtils;
import com.obdera.lib.util.HttpUtils;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Member requests go to the config's memberapi and carry mid, username, passwd, domain,
 * memberlevel, memberkey and pkey = sign(username + domain + passwd + memberlevel + personalkey).
 * A reply {"code":..,"msg":..,"data":{..}} becomes ContentValues: "code" (Integer, 1 = ok), "msg",
 * and every field of data as a String (userId, userName, sid).
 */
class MemberProtocol {

	static String url(String path) {
		return ConfigManager.getInstance().getProperties().getProperty("memberapi", "") + path;
	}

	static String signedUrl(Context context, String path, String username, String password,
			Map<String, String> params) {
		Properties p = ConfigManager.getInstance().getProperties();
		String domain = p.getProperty("domain", "");
		String memberlevel = p.getProperty("memberlevel", "");
		params.put("mid", DeviceUtils.getDeviceId(context));
		params.put("username", username);
		params.put("passwd", password);
		params.put("domain", domain);
		params.put("memberlevel", memberlevel);
		params.put("memberkey", p.getProperty("memberkey", ""));
		params.put("pkey", SignUtils.sign(username + domain + password + memberlevel
				+ p.getProperty("personalkey", "")));
		return HttpUtils.buildUrl(url(path), params);
	}

	static Response<ContentValues> parse(NetworkResponse response) {
		try {
			JSONObject json = new JSONObject(new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
			ContentValues values = new ContentValues();
			values.put("code", json.optInt("code"));
			values.put("msg", json.optString("msg"));
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				for (Iterator<String> keys = data.keys(); keys.hasNext();) {
					String key = keys.next();
					values.put(key, data.optString(key));
				}
			}
			return Response.success(values, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}
}
