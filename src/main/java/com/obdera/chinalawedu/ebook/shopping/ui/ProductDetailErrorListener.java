/*
 * Shows the offline tip for any detail failure, including a non-1 reply code, then hides the
 * loading view so the page stops waiting.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;

/**
 * 图书详情取不到：提示并结束加载
 */
class ProductDetailErrorListener implements Response.ErrorListener {

	private final BookDetailsActivity activity;

	ProductDetailErrorListener(BookDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		TipHelper.showTip(activity, R.drawable.tips_error, R.string.please_online_fault);
		activity.hideLoading();
	}
}
