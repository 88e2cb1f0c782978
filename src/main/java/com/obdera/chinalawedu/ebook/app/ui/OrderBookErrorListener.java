/*
 * Error callback for the bought-books request on the major page: it dismisses the progress dialog
 * and shows the network-fault warning tip, with no navigation.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;

/**
 * 取书失败：留在选专业页，可以再选
 */
class OrderBookErrorListener implements Response.ErrorListener {

	private final LeadMajorActivity activity;

	OrderBookErrorListener(LeadMajorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.dismissProgress();
		TipHelper.showTip(activity, R.drawable.tips_warning, R.string.please_online_fault);
	}
}
