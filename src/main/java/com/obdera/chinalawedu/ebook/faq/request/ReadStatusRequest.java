/*
 * String request for posting read marks, with caching off and a mutable parameter map that callers
 * fill before adding it to the queue.
 */
package com.obdera.chinalawedu.ebook.faq.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交已读的答疑：回复为字符串；参数表可直接修改
 */
public class ReadStatusRequest extends StringRequest {
	private final Map<String, String> params = new HashMap<String, String>();

	public ReadStatusRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		setShouldCache(false);
	}

	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		// The same map is returned on every call, so entries put in before queueing form the
		// posted body.
		return params;
	}
}
