/*
 * Any button closes the discard dialog; the confirm button alone also removes the ask view,
 * dropping the edit.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.view.View;

import com.obdera.chinalawedu.ebook.R;

/**
 * 放弃修改的确认框
 */
class DialogClickListener implements View.OnClickListener {
	private final ExamFaqActivity activity;

	DialogClickListener(ExamFaqActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.askHideDiscardDialog();
		if (v.getId() == R.id.sure_tv) {
			activity.removeAskView();
		}
	}
}
