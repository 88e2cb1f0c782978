/*
 * Stops every loading indicator on the activity, resets its load mode to MODE_NONE and shows the
 * offline tip, leaving the local list as it is.
 */
package com.obdera.chinalawedu.ebook.faq.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;

/**
 * 答疑列表请求失败：停止加载，提示
 */
class FaqListErrorListener implements Response.ErrorListener {
	private final FaqListAct act;

	FaqListErrorListener(FaqListAct act) {
		this.act = act;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		act.hideLoading();
		act.listView.stopRefresh();
		act.listView.stopLoadMore();
		act.dismissProgress();
		act.loadMode = act.MODE_NONE;
		TipHelper.showTip(act, R.drawable.tips_warning, R.string.please_online_fault);
	}
}
