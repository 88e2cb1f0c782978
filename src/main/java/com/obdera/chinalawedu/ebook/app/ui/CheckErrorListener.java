/*
 * Volley error callback for the username check that does nothing, so the register page gets no
 * feedback.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 用户名检查失败时不提示，注册时服务器还会再检查
 */
class CheckErrorListener implements Response.ErrorListener {

	CheckErrorListener(RegisterActivity activity) {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}
}
