/*
 * First marks each book as bought when its buyState is 1 or the local shelf records a purchase,
 * then saves the whole list to the user's shelf. Next, for every book whose buyState is not 1 and
 * whose trial folder lacks an htm entry, it asks the server for download URLs and unzips each
 * archive into that folder. A failed trial download is logged under the given tag, and the loop
 * goes on with the next book. run blocks on network replies, so it must not run on the main
 * thread.
 */
package com.obdera.chinalawedu.ebook.app.task;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.android.volley.toolbox.RequestFuture;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;
import com.obdera.chinalawedu.ebook.shopping.request.EbookUrlRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 在后台把要阅读的书同步到用户的书架：存入书架库（buyState为1或本机已购时记为已购）。未购买的书在试读
 * 图书目录还没有章节文件时，取其下载地址（服务器给出只含试读章节的压缩包）并解压到试读图书目录/bookId，
 * 阅读页从那里读试读章节
 */
public class BookSyncTask implements Runnable {

	private final Context context;
	private final List<ShelfBook> books;
	private final String userId;
	private final String tag;

	public BookSyncTask(Context context, Handler handler, List<ShelfBook> books, String userId, String tag) {
		// The application context is kept so that a running task never holds an activity.
		this.context = context.getApplicationContext();
		this.books = books;
		this.userId = userId;
		this.tag = tag;
	}

	@Override
	public void run() {
		ShelfBookChecker shelf = new ShelfBookChecker(context);
		for (ShelfBook book : books) {
			// isBuy is set before saveBooks so that the saved rows carry it. The trial check below
			// looks at buyState alone.
			book.setIsBuy(book.getBuyState() == 1 || shelf.isBookPurchased(userId, book.getBookId()) ? 1 : 0);
		}
		shelf.saveBooks(userId, books);
		for (ShelfBook book : books) {
			File dir = new File(Environment.getExternalStorageDirectory(), AppConfig.getTrialPath() + File.separator
					+ book.getBookId());
			// An existing htm entry means the trial is already unpacked, so later runs skip that
			// book.
			if (book.getBuyState() != 1 && !new File(dir, "htm").exists()) {
				try {
					downloadTrial(book.getBookId(), dir);
				} catch (Exception e) {
					Logger.info(tag, "trial download of " + book.getBookId() + " failed: " + e);
				}
			}
		}
	}

	private void downloadTrial(String bookId, File dir) throws Exception {
		// The same time string is used both inside the signature and as the time parameter. pkey
		// signs uid, bookId, time and the personal key, joined in that order.
		String time = DateUtils.formatDate(new Date());
		Map<String, String> params = new HashMap<String, String>();
		params.put("pkey", SignUtils.sign(userId + bookId + time + AppConfig.getPersonalKey()));
		params.put("time", time);
		params.put("uid", userId);
		params.put("ebookIDs", bookId);
		// Volley delivers to the future on the main thread, so waiting on it from the main thread
		// would stall until the timeout.
		RequestFuture<List<EbookInfo>> future = RequestFuture.newFuture();
		BaseApplication.getInstance().getRequestQueue().add(new EbookUrlRequest(
				HttpUtils.buildUrl(AppConfig.getApiUrl() + "/newApi/bookshop/getdownEbookURL.shtm", params), future, future));
		byte[] buffer = new byte[8192];
		// Waits up to 30 seconds for the URL list. A timeout throws TimeoutException, which run
		// logs as a failed trial.
		for (EbookInfo info : future.get(30, TimeUnit.SECONDS)) {
			// Each archive is streamed straight from its URL and unzipped as it arrives, with no
			// copy of the zip on disk.
			ZipInputStream in = new ZipInputStream(new URL(info.getUrl()).openStream());
			try {
				for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
					File file = new File(dir, entry.getName());
					// Parents are created before the directory check, so a file entry that comes
					// before its folder's entry still has a folder to land in.
					file.getParentFile().mkdirs();
					if (entry.isDirectory()) {
						continue;
					}
					OutputStream out = new FileOutputStream(file);
					try {
						// read returns -1 at the end of the current entry, which ends this copy.
						// getNextEntry then moves on to the next entry.
						for (int n; (n = in.read(buffer)) > 0;) {
							out.write(buffer, 0, n);
						}
					} finally {
						out.close();
					}
				}
			} finally {
				in.close();
			}
		}
	}
}
