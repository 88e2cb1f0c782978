/*
 * Singleton front end to the shared DownloadCommand queue. Adding a book to an empty queue starts
 * the download service. Pausing the book at the head stops the service, while a queued book is
 * only removed. removeTask advances to the next book by starting the running service again, or
 * stops it when nothing is left. getInstance replaces the stored context and callback on every
 * call, so the latest caller's DownloadCallback is the one used.
 */
package com.obdera.chinalawedu.ebook.shelf.download;

import android.content.Context;

import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图书下载的排队：队首的书由下载服务下载，一本结束后再启动一次服务去下载下一本，都下完了停下服务
 */
public class DownloadTaskManager {

	private static DownloadTaskManager instance;

	private Context context;
	private DownloadCallback callback;

	public static synchronized DownloadTaskManager getInstance(Context context, DownloadCallback callback) {
		if (instance == null) {
			instance = new DownloadTaskManager();
		}
		// Each call overwrites the callback, even when the singleton already exists.
		instance.context = context.getApplicationContext();
		instance.callback = callback;
		return instance;
	}

	/** 下载书架库中的书（要有下载地址） */
	public void download(String bookId) {
		ShelfBook book = new ShelfBookChecker(context).getBookById(bookId);
		if (book != null && book.getEbookInfo() != null) {
			// Only books already in the shelf database with download info can be queued; the uid
			// and offset passed on are placeholders.
			startDownload("", book.getEbookInfo(), 0);
		}
	}

	/** 排进队列；队列原来是空的就启动下载服务。服务按已下载的大小续传 */
	public void startDownload(String uid, EbookInfo info, int from) {
		// A null book or an id already in the queue is ignored, so a book is queued at most once.
		if (info == null || getDownloadingIds().contains(info.getBookId())) {
			return;
		}
		DownloadCommand.getQueue().add(info);
		// A size of 1 means the queue was empty and no service is downloading; later additions
		// wait until removeTask advances the queue.
		if (DownloadCommand.getQueue().size() == 1) {
			callback.start();
		}
	}

	public void resumeDownload(String uid, EbookInfo info, int from) {
		startDownload(uid, info, from);
	}

	/** 暂停：正在下载的书由服务停下（服务停下时整个队列暂停）；排队的书只移出队列 */
	public void pauseDownload(String uid, EbookInfo info) {
		if (info == null) {
			return;
		}
		// Stopping the service pauses the head book and, per DownloadCallback.stop, the rest of
		// the queue with it.
		if (isCurrent(info.getBookId())) {
			callback.stop();
		} else {
			remove(info.getBookId());
		}
	}

	/**
	 * 一本书结束（完成、出错或解压失败）后移出队列；是队首时让还在运行的服务下载下一本（服务不停，
	 * 停下的服务稍后才onDestroy，会把排队的书记成暂停），没有下一本时停下服务
	 */
	public void removeTask(String bookId) {
		// The head is checked before removal, because removing the book changes which entry is
		// first.
		boolean current = isCurrent(bookId);
		remove(bookId);
		// For example, with queue [A, B], removeTask(A) leaves B at the head and calls start; with
		// queue [A] the queue empties and the service is stopped.
		if (current && DownloadCommand.getQueue().isEmpty()) {
			callback.stop();
		} else if (current) {
			callback.start();
		}
	}

	/** 停下所有下载 */
	public void stopAll() {
		callback.stop();
		// The queue is emptied right away rather than waiting for the service to shut down, so the
		// next startDownload sees an empty queue and starts the service.
		DownloadCommand.clear();
	}

	/** 删除下载的文件和解压出的书 */
	public void deleteDownload(EbookInfo info) {
		if (info == null || info.getUrl() == null) {
			return;
		}
		String root = TipHelper.getBookRootPath();
		String url = info.getUrl();
		// The archive name is the last path segment of the URL, so a URL ending in "/abc.zip"
		// deletes abc.zip in the download folder.
		new File(root + File.separator + AppConfig.getSubFolder(), url.substring(url.lastIndexOf('/') + 1)).delete();
		delete(new File(root + File.separator + AppConfig.getPurchasedPath(), info.getBookId()));
	}

	/** 队列中书的id，队首在前 */
	public List<String> getDownloadingIds() {
		List<String> ids = new ArrayList<String>();
		for (EbookInfo info : DownloadCommand.getQueue()) {
			ids.add(info.getBookId());
		}
		return ids;
	}

	private boolean isCurrent(String bookId) {
		EbookInfo current = DownloadCommand.getCurrentBook();
		return current != null && current.getBookId().equals(bookId);
	}

	private void remove(String bookId) {
		// Iterating a copy-on-write snapshot allows removal inside the loop; every entry with this
		// id is removed.
		for (EbookInfo info : DownloadCommand.getQueue()) {
			if (info.getBookId().equals(bookId)) {
				DownloadCommand.getQueue().remove(info);
			}
		}
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, so recursion stops and only
		// file.delete runs.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
