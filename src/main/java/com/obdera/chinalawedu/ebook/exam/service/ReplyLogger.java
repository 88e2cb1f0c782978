/*
 * Listener pair for posts whose reply is not needed. Both the reply text and any Volley error are
 * logged with the request path under the ApiManager tag, and nothing else happens.
 */
package com.obdera.chinalawedu.ebook.exam.service;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.log.Logger;

/**
 * 不需要回复的上传：只记下结果
 */
class ReplyLogger implements Response.Listener<String>, Response.ErrorListener {
	private final String path;

	ReplyLogger(String path) {
		this.path = path;
	}

	@Override
	public void onResponse(String reply) {
		Logger.info("ApiManager", path + " " + reply);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.info("ApiManager", path + " " + error);
	}
}
