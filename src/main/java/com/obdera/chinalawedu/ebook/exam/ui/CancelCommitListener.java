/*
 * Empty handler: the ExamDoQuesAct argument is not kept, and a click does nothing here.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.view.View;

/**
 * 交卷确认框的“否”：对话框已自行关闭，继续做题
 */
class CancelCommitListener implements View.OnClickListener {
	CancelCommitListener(ExamDoQuesAct activity) {
	}

	@Override
	public void onClick(View v) {
	}
}
