/*
 * Closes the delete dialog and does nothing else; the activity argument is not kept.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.content.DialogInterface;

/**
 * 不删除
 */
class DeleteCancelListener implements DialogInterface.OnClickListener {
	DeleteCancelListener(ExamShowQuesAct activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
