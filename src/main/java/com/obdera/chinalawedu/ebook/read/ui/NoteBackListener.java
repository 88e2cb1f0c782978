/*
 * Back button of the note list; it finishes through the activity's own result method.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.view.View;

/**
 * 返回阅读页
 */
class NoteBackListener implements View.OnClickListener {

	private final NoteListActivity a;

	NoteBackListener(NoteListActivity a) {
		this.a = a;
	}

	@Override
	public void onClick(View v) {
		a.finishWithResult();
	}
}
