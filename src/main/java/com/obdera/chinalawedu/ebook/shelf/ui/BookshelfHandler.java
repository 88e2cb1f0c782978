/*
 * A main-thread handler that turns messages sent from background work into updates on the shelf
 * screen.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import android.os.Handler;
import android.os.Message;

import com.obdera.frame.jpush.observer.JPushHistoryObserver;

/**
 * 书架：15 书架数据已读好，刷新列表；推送记录变化时刷新新消息标记；清理做题记录等后台任务完成时关掉加载框
 */
class BookshelfHandler extends Handler {

	private final BookshelfActivity fragment;

	BookshelfHandler(BookshelfActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages that arrive after the list view is gone are dropped.
		if (fragment.bookListView == null) {
			return;
		}
		// Message 15 and any message other than the history change end in hideLoading. The
		// history-change case returns before reaching it.
		if (msg.what == 15) {
			fragment.refreshList();
			fragment.bookListView.stopRefresh();
		} else if (msg.what == JPushHistoryObserver.MSG_HISTORY_CHANGED) {
			fragment.updatePushImage();
			return;
		}
		fragment.hideLoading();
	}
}
