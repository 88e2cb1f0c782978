/*
 * Shows the shelf's no-network warning tip when a download cannot start. The pause and resume
 * runnables show the same tip.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;

/**
 * 没有网络，不能开始下载
 */
class NetErrorOnStartRunnable implements Runnable {

	private final BookshelfActivity fragment;

	NetErrorOnStartRunnable(BookshelfActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		TipHelper.showTip(fragment.context, R.drawable.tips_warning, R.string.please_online_fault);
	}
}
