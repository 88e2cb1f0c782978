/*
 * Saves the reply into the local table, advances the activity's paging state, stops the indicators
 * and reloads the list from the database.
 */
package com.obdera.chinalawedu.ebook.faq.ui;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.faq.data.FaqDataManager;
import com.obdera.chinalawedu.ebook.faq.entity.Faq;

import java.util.List;

/**
 * 服务器返回的答疑存入本地库后显示
 */
class FaqListResponseListener implements Response.Listener<List<Faq>> {
	private final FaqListAct act;

	FaqListResponseListener(FaqListAct act) {
		this.act = act;
	}

	@Override
	public void onResponse(List<Faq> list) {
		FaqDataManager.saveServerList(act, list);
		// 加载更多取的是从startIndex起的一页，刷新等从第1条起；下次加载更多从取到的之后开始
		int from = act.loadMode == act.MODE_LOAD_MORE ? act.startIndex : 1;
		act.startIndex = from + list.size();
		if (act.loadMode != act.MODE_NONE) {
			// Example: load more from 11 that returns 10 items gives startIndex 21 and pageSize
			// 20; with MODE_NONE, pageSize is left unchanged.
			act.pageSize = Math.max(10, act.startIndex - 1);
		}
		act.hideLoading();
		act.listView.stopRefresh();
		act.listView.stopLoadMore();
		act.dismissProgress();
		act.loadLocalData();
		// The mode is reset only after the local reload.
		act.loadMode = act.MODE_NONE;
	}
}
