/*
 * Empty handler: the ExamDoQuesAct argument is not kept, and a click does nothing here.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.view.View;

/**
 * 退出确认框的“继续做题”：对话框已自行关闭，留在本页
 */
class ContinueListener implements View.OnClickListener {
	ContinueListener(ExamDoQuesAct activity) {
	}

	@Override
	public void onClick(View v) {
	}
}
