/*
 * When the server quote for the cart fails, hides the loading view and shows the offline warning.
 * pendingBooks and selectedBooks keep their earlier contents.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;

class MergeOrderErrorListener implements Response.ErrorListener {

	private final HasSelectedActivity activity;

	MergeOrderErrorListener(HasSelectedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.hideLoading();
		TipHelper.showTip(activity, R.drawable.tips_warning, R.string.please_online_fault);
	}
}
