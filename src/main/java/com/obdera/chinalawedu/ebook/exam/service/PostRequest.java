/*
 * Volley StringRequest sent as POST. Its form body is the map given at construction, which is held
 * by reference, so any change to that map before sending reaches the body.
 */
package com.obdera.chinalawedu.ebook.exam.service;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * 表单POST，回复为文本（JSON）
 */
class PostRequest extends StringRequest {
	private final Map<String, String> params;

	PostRequest(String url, Map<String, String> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, listener, errorListener);
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}
}
