/*
 * Shows the shelf's no-network warning tip when a download cannot be paused. The start and resume
 * runnables show the same tip.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;

/**
 * 没有网络，不能暂停下载
 */
class NetErrorOnPauseRunnable implements Runnable {

	private final BookshelfActivity fragment;

	NetErrorOnPauseRunnable(BookshelfActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		TipHelper.showTip(fragment.context, R.drawable.tips_warning, R.string.please_online_fault);
	}
}
