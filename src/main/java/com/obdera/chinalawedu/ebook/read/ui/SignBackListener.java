/*
 * Closes the list through finishWithResult rather than finish, so SignListActivity decides the
 * result.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.view.View;

/**
 * 返回阅读页
 */
class SignBackListener implements View.OnClickListener {

	private final SignListActivity a;

	SignBackListener(SignListActivity a) {
		this.a = a;
	}

	@Override
	public void onClick(View v) {
		a.finishWithResult();
	}
}
