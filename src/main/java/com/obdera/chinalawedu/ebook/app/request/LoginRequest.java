/*
 * Sends a GET to a URL the caller has already built and flattens the JSON reply into one
 * ContentValues. It holds code, msg, and every key of the data object, and goes to the listener on
 * success.
 */
package com.obdera.chinalawedu.ebook.app.request;

import android.content.ContentValues;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 登录请求（地址与参数由调用者拼好）。结果：code（1为成功）、msg，以及data中的userId、userName、sid
 */
public class LoginRequest extends Request<ContentValues> {

	private final Response.Listener<ContentValues> listener;

	public LoginRequest(String url, Response.Listener<ContentValues> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<ContentValues> parseNetworkResponse(NetworkResponse response) {
		try {
			JSONObject json = new JSONObject(new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
			ContentValues values = new ContentValues();
			// optInt gives 0 when code is missing or not a number, and 0 differs from the success
			// value 1.
			values.put("code", json.optInt("code"));
			values.put("msg", json.optString("msg"));
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				for (Iterator<String> keys = data.keys(); keys.hasNext();) {
					String key = keys.next();
					// Every data value is copied as a string, whatever its JSON type.
					values.put(key, data.optString(key));
				}
			}
			return Response.success(values, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Any failure, such as an unknown charset or invalid JSON, becomes a ParseError
			// delivered to the error listener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(ContentValues response) {
		listener.onResponse(response);
	}
}
