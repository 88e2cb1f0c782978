/*
 * Builds the end-of-paper dialog from dialog_exam_finish with the platform dialog theme and no
 * title. Commit calls the Builder's listener if one is set; cancel only dismisses. Commit does not
 * dismiss the dialog itself, so listeners such as FinishDialogListener close it. The listener is
 * read at click time, so it can be set on the Builder after create.
 */
package com.obdera.chinalawedu.ebook.exam.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.obdera.chinalawedu.ebook.R;

/**
 * 做到最后一题时的提示框：交卷或继续检查
 */
public class ExamFinishDialog {

	/** 点了“交卷” */
	public interface OnFinishListener {
		void onFinish();
	}

	public static class Builder {
		OnFinishListener listener;

		public Builder setOnFinishListener(OnFinishListener listener) {
			this.listener = listener;
			return this;
		}
	}

	public static Dialog create(Context context, final Builder builder) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_exam_finish);
		dialog.findViewById(R.id.exam_finish_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (builder.listener != null) {
					builder.listener.onFinish();
				}
			}
		});
		dialog.findViewById(R.id.exam_finish_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
