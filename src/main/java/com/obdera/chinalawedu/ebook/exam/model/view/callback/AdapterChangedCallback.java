/*
 * Single-method callback that a list owner calls when its adapter data has changed.
 */
package com.obdera.chinalawedu.ebook.exam.model.view.callback;

/**
 * 列表数据改变
 */
public interface AdapterChangedCallback {
	void onDataChanged();
}
