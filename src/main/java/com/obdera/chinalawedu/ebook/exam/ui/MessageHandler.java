/*
 * Built on the main looper, so SubmitThread can post to it from a background thread. Every message
 * hides the loading dialog and clears sending, which allows another submit. SENT then shows
 * success; any other what shows a toast of obj.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * 提问提交的结果：SENT成功，FAILED失败（obj为提示）
 */
class MessageHandler extends Handler {
	static final int FAILED = 0;
	static final int SENT = 1;

	private final ExamFaqActivity activity;

	MessageHandler(ExamFaqActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.dismissLoadingDialog();
		activity.sending = false;
		if (msg.what == SENT) {
			activity.askShowSuccess();
		} else {
			// String.valueOf turns a null obj into the text "null" instead of throwing.
			Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
		}
	}
}
