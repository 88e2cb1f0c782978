/*
 * Error callback for the recommended-apps request on the more-apps page; it still calls showList
 * and leaves the page's recommendations unchanged.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class RecommendErrorListener implements Response.ErrorListener {

	private final SettingMoreAppActivity activity;

	RecommendErrorListener(SettingMoreAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.showList();
	}
}
