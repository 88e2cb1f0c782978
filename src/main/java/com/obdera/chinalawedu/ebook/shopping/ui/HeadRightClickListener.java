/*
 * CLEAR_TOP reuses an existing BookListActivity in the task and drops the screens above it. finish
 * then closes this screen as well.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import android.content.Intent;
import android.view.View;

/**
 * “继续选购”：回到书城
 */
class HeadRightClickListener implements View.OnClickListener {

	private final HasSelectedActivity activity;

	HeadRightClickListener(HasSelectedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, BookListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}
}
