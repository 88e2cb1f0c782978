/*
 * Refills both lists from the quote, so every quoted book starts selected. hideLoading runs before
 * the list and total are redrawn.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;

import java.util.List;

/**
 * 服务器对购物车的报价：显示书和合计
 */
class MergeOrderSuccessListener implements Response.Listener<List<EbookInfo>> {

	private final HasSelectedActivity activity;

	MergeOrderSuccessListener(HasSelectedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(List<EbookInfo> response) {
		activity.pendingBooks.clear();
		activity.pendingBooks.addAll(response);
		activity.selectedBooks.clear();
		activity.selectedBooks.addAll(response);
		activity.hideLoading();
		activity.updateList();
		activity.updateTotal();
	}
}
