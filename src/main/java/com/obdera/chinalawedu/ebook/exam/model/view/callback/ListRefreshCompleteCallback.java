/*
 * Single-method callback fired once a list screen has finished refreshing.
 */
package com.obdera.chinalawedu.ebook.exam.model.view.callback;

/**
 * 列表界面刷新完成
 */
public interface ListRefreshCompleteCallback {
	void onListRefreshComplete();
}
