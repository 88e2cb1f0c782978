/*
 * When the request for the user's books fails, shows an error tip for the service failure and then
 * falls back to the local shelf, so the screen still fills from stored data.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;

/**
 * 取不到用户的书：提示，显示本地书架
 */
class OrderErrorListener implements Response.ErrorListener {

	private final BookshelfActivity fragment;

	OrderErrorListener(BookshelfActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		TipHelper.showTip(fragment.context, R.drawable.tips_error, R.string.service_error);
		fragment.loadLocalData();
	}
}
