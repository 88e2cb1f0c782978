/*
 * Ends both the refresh state and the load-more state of one BaseExamXList in a single run call.
 */
package com.obdera.chinalawedu.ebook.exam.model.view;

/**
 * 结束列表的刷新、加载更多状态
 */
class LoadCompleteRunnable implements Runnable {
	private final BaseExamXList list;

	LoadCompleteRunnable(BaseExamXList list) {
		this.list = list;
	}

	@Override
	public void run() {
		list.stopRefresh();
		list.stopLoadMore();
	}
}
