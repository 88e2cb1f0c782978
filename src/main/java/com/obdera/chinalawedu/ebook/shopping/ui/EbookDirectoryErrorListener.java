/*
 * Shows the warning first, then calls refreshCatalog. The error is not inspected, so network
 * failures and parse failures, including an empty data string, are handled alike.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;

/**
 * 目录取不到：提示，目录页显示已有的目录（没有时为空）
 */
class EbookDirectoryErrorListener implements Response.ErrorListener {

	private final BookDetailsActivity activity;

	EbookDirectoryErrorListener(BookDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		TipHelper.showTip(activity, R.drawable.tips_error, R.string.shopping_booklist_taocan_mulu);
		activity.refreshCatalog();
	}
}
