/*
 * An empty listener that satisfies the shelf download interface; its constructor ignores the
 * argument and keeps no state.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import com.obdera.chinalawedu.ebook.shelf.dialog.ShelfDownload;

/**
 * 书架的下载监听（书架的下载进度走下载广播）
 */
class BookshelfDownloadListener implements ShelfDownload.ShelfDownloadListener {

	BookshelfDownloadListener(BookshelfActivity fragment) {
	}
}
