/*
 * Starts a search for any editor action, whatever the actionId or event; returning true tells the
 * editor the action is consumed.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * 输入法的搜索（或回车）键：开始搜索
 */
class SearchEditorListener implements TextView.OnEditorActionListener {

	private final SeachActivity a;

	SearchEditorListener(SeachActivity a) {
		this.a = a;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		a.triggerSearch();
		return true;
	}
}
