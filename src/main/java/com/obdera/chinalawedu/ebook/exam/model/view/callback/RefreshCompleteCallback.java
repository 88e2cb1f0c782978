/*
 * Single-method callback fired when a list refresh completes.
 */
package com.obdera.chinalawedu.ebook.exam.model.view.callback;

/**
 * 列表刷新完成
 */
public interface RefreshCompleteCallback {
	void onRefreshComplete();
}
