/*
 * Timer task that, on each tick during an unzip, raises the service's shared percent field by one.
 * It redraws the progress notification and rebroadcasts a copy of the template intent carrying the
 * book id and the new percent. It reads and writes service fields directly, so the service must
 * stay alive while the timer runs.
 */
package com.obdera.chinalawedu.ebook.shelf.download;

import android.content.Intent;

import java.util.TimerTask;

/**
 * 解压期间定时执行：进度从90%往100%推进，更新通知，并重发解压中的广播
 */
class UnzipTask extends TimerTask {

	private final BookDownloadService.DownloadHandler handler;
	private final Intent intent;
	private final String bookId;

	UnzipTask(BookDownloadService.DownloadHandler handler, Intent intent, String bookId) {
		this.handler = handler;
		this.intent = intent;
		this.bookId = bookId;
	}

	@Override
	public void run() {
		BookDownloadService service = handler.getService();
		// The count stops at 99, so 100 is never reached by the timer alone.
		if (service.percent < 99) {
			service.percent++;
		}
		service.progressNotification.setProgress(service.percent, service.bookTitle);
		// Each broadcast uses a copy, so the template intent's extras are never changed.
		Intent update = new Intent(intent);
		update.putExtra("bookid", bookId);
		update.putExtra("percent", service.percent);
		service.sendBroadcast(update);
	}
}
