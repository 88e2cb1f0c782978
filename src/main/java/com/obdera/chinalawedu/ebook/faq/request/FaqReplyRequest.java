package com.obdera.chinalawedu.ebook.faq.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 答疑接口的请求：回复为{"code":..,"msg":..,"data":..}；参数表可直接修改
 */
public abstract class FaqReplyRequest<T> extends Request<T> {
	private final Response.Listener<T> listener;
	protected final Map<String, String> params = new HashMap<String, String>();

	protected FaqReplyRequest(int method, String url, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
		setShouldCache(false);
	}

	/** 提交的参数（POST），同一个可修改的表 */
	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	/** 由整个回复得到结果 */
	protected abstract T parse(JSONObject reply) throws JSONException;

	/** 成功回复的data数组；失败时抛出，带服务器的msg */
	protected static JSONArray data(JSONObject reply) throws JSONException {
		if (reply.optInt("code") != 1) {
			throw new JSONException(reply.optString("msg"));
		}
		JSONArray array = reply.optJSONArray("data");
		return array == null ? new JSONArray() : array;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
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
