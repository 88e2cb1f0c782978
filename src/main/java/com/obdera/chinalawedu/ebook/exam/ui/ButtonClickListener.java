/*
 * Handles the send and cancel buttons of the ask view by reading and setting ExamFaqActivity
 * fields directly.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.view.View;

import com.obdera.chinalawedu.ebook.R;

/**
 * 提问界面：发送、取消
 */
class ButtonClickListener implements View.OnClickListener {
	private final ExamFaqActivity activity;

	ButtonClickListener(ExamFaqActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_ask:
			// The fast-click check and the sending flag stop a second submit. The flag is set
			// here, before the text is read and submitted.
			if (ExamFaqActivity.isFastClick() || activity.sending) {
				return;
			}
			activity.sending = true;
			activity.questionText = activity.askEdit.getText().toString();
			activity.askHideKeyboard(v);
			activity.askSubmit();
			break;
		case R.id.cancel_ask:
			activity.askHideKeyboard(v);
			// 改过已保存的提问时先确认是否放弃
			if (activity.hasFaq && activity.textChanged) {
				activity.askShowDiscardDialog();
			} else {
				activity.removeAskView();
			}
			break;
		default:
			// 点输入框、引用的原文：留在提问界面
			break;
		}
	}
}
