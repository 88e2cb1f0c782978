/*
 * Base for Volley requests to the bookshop whose body is a JSON envelope with code, msg and data.
 * parseNetworkResponse decodes the body using the header charset, falling back to UTF-8, then
 * calls the subclass parse. Any exception there, including bad JSON and a non-1 code, becomes a
 * ParseError for the error listener. Successful results go to the stored listener on delivery.
 */
package com.obdera.chinalawedu.ebook.shopping.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书城接口的请求（默认GET），回复为{"code":1,"msg":"","data":...}
 */
public abstract class ShopRequest<T> extends Request<T> {

	private final Response.Listener<T> listener;

	protected ShopRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(Method.GET, url, listener, errorListener);
	}

	protected ShopRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	/** 从整个回复取出结果；抛出异常时交给ErrorListener */
	protected abstract T parse(JSONObject reply) throws JSONException;

	/** code为1时的data数组，否则以msg抛出异常 */
	protected static JSONArray data(JSONObject reply) throws JSONException {
		if (reply.optInt("code") != 1) {
			throw new JSONException(reply.optString("msg"));
		}
		JSONArray data = reply.optJSONArray("data");
		// optJSONArray gives null when data is missing or not an array. In that case an empty
		// array is returned, so list parsers yield nothing instead of failing.
		return data == null ? new JSONArray() : data;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// Cache headers from the HTTP response are kept so Volley can cache the result.
			return Response.success(parse(new JSONObject(json)), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
