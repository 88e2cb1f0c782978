/*
 * Dialog button that only dismisses the dialog, leaving the question in the recycle bin.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.content.DialogInterface;

/**
 * 不还原
 */
class RecoverCancelListener implements DialogInterface.OnClickListener {
	RecoverCancelListener(ExamShowQuesAct activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
