/*
 * Shows a failure toast when the catalog screen cannot fetch its catalog.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.lib.widget.ToastUtils;

/**
 * 取目录失败
 */
class DirectoryLoadErrorListener implements Response.ErrorListener {

	private final CatalogActivity2 a;

	DirectoryLoadErrorListener(CatalogActivity2 a) {
		this.a = a;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastUtils.show(a, "获取目录失败");
	}
}
