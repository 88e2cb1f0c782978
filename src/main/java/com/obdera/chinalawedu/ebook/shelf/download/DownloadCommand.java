/*
 * Static holder for the one download queue shared by DownloadTaskManager and the download service,
 * plus a factory for DownloadDatabase. Element 0 is the book being downloaded.
 */
package com.obdera.chinalawedu.ebook.shelf.download;

import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;
import com.obdera.frame.activity.BaseApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载管理与下载服务共用的下载队列，队首的图书为当前下载的图书
 */
public class DownloadCommand {

	/**
	 * CopyOnWriteArrayList lets one thread iterate while another adds or removes; each iteration
	 * sees a snapshot.
	 */
	private static final List<EbookInfo> queue = new CopyOnWriteArrayList<EbookInfo>();

	/**
	 * 当前下载的图书，队列为空时为null
	 */
	public static EbookInfo getCurrentBook() {
		// Taking the first element of a snapshot avoids the gap between isEmpty() and get(0) while
		// another thread empties the queue.
		for (EbookInfo info : queue) {
			return info;
		}
		return null;
	}

	public static List<EbookInfo> getQueue() {
		return queue;
	}

	public static void clear() {
		queue.clear();
	}

	static DownloadDatabase getDatabase() {
		// A new DownloadDatabase, and with it a new ShelfBookChecker, is built on every call.
		return new DownloadDatabase(BaseApplication.getInstance());
	}
}
