/*
 * Handles clicks in the resend dialog. The dialog closes for any button, and only OK marks the
 * activity as sending, shows the progress dialog and resends the same question.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.view.View;

import com.obdera.chinalawedu.ebook.R;

/**
 * 提问发送失败的对话框：取消，或重新发送
 */
class RecommitClickListener implements View.OnClickListener {

	private final ReadActivity act;

	RecommitClickListener(ReadActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.reSubmitDialog.dismiss();
		if (v.getId() == R.id.exam_recommit_ok) {
			act.isSending = true;
			act.showSendingDialog();
			((AskClickListener) act.askClickListener).send();
		}
	}
}
