/*
 * Closes the message activity when the header's back control is clicked, whatever view fired the
 * click.
 */
package com.obdera.chinalawedu.ebook.jpush;

import android.view.View;

/**
 * 标题栏返回
 */
class HeaderBackListener implements View.OnClickListener {

	private final MsgActivity activity;

	HeaderBackListener(MsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
