/*
 * Any clicked view other than the chapter tab shows the all tab; SignListActivity's tab methods do
 * the switching.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.view.View;

import com.obdera.chinalawedu.ebook.R;

/**
 * 本章、全部页签切换
 */
class SignTabListener implements View.OnClickListener {

	private final SignListActivity a;

	SignTabListener(SignListActivity a) {
		this.a = a;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chapter) {
			a.showChapterTab();
		} else {
			a.showAllTab();
		}
	}
}
