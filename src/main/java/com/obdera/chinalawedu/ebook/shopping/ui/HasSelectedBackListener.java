/*
 * Back button on the cart screen: only finishes it, leaving the cart rows untouched.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import android.view.View;

class HasSelectedBackListener implements View.OnClickListener {

	private final HasSelectedActivity activity;

	HasSelectedBackListener(HasSelectedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
