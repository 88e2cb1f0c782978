/*
 * Built on the main looper, so a background job can post completion. Any message, whatever its
 * what, hides loadingView and finishes ExamShowQuesAct with RESULT_OK and its original intent.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 删除或移入回收站完成：关闭题目详情，结果为RESULT_OK
 */
class RecycleResultHandler extends Handler {
	private final ExamShowQuesAct activity;

	RecycleResultHandler(ExamShowQuesAct activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.loadingView.hide();
		activity.setResult(Activity.RESULT_OK, activity.getIntent());
		activity.finish();
	}
}
