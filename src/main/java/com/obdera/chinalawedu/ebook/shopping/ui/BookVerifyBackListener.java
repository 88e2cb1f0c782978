/*
 * Clears isActive first so the handler and the link callback stop advancing the flow, then closes
 * the dialog and the screen.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import android.view.View;

class BookVerifyBackListener implements View.OnClickListener {

	private final BookVerifyActivity activity;

	BookVerifyBackListener(BookVerifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.isActive = false;
		activity.dismissProgress();
		activity.finish();
	}
}
