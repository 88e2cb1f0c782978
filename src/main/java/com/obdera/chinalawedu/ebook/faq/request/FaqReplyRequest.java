/*
 * Base for the FAQ endpoints on top of ShopRequest. It turns off response caching and exposes one
 * mutable parameter map, which callers fill after construction and Volley reads when sending.
 */
package com.obdera.chinalawedu.ebook.faq.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.shopping.request.ShopRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 答疑接口的请求：回复为{"code":..,"msg":..,"data":..}；参数表可直接修改
 */
public abstract class FaqReplyRequest<T> extends ShopRequest<T> {
	protected final Map<String, String> params = new HashMap<String, String>();

	protected FaqReplyRequest(int method, String url, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		// Every call reaches the server, so replies always reflect the latest answers.
		setShouldCache(false);
	}

	/** 提交的参数（POST），同一个可修改的表 */
	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		// Returns the live map rather than a copy, so entries put through getParams() or params
		// before queueing are what gets posted.
		return params;
	}
}
