/*
 * Runs book downloads in the background and turns their results into broadcasts, database updates
 * and a progress notification. startDownload takes the current book from DownloadCommand, builds a
 * DownloadTask that reports back through DownloadHandler, and adds it to tasks. The handler then
 * saves progress, starts an unzip poll on a Timer and sends downloadUpdate broadcasts. Receivers
 * registered in onCreate let other components cancel one book, pause the whole queue or clean task
 * files, and a ResumeTask thread starts on create and on each later start command. Once onDestroy
 * sets database to null, the handler ignores any further messages.
 */
package com.obdera.chinalawedu.ebook.shelf.download;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.FileUtils;
import com.obdera.lib.util.HttpUtils;
import com.obdera.lib.util.StorageUtils;
import com.obdera.lib.widget.ProgressNotification;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Started, not bound, service that runs book downloads. Results go out as
 * "com.obdera.frame.downloadUpdate" broadcasts whose "cmd" gives the stage: 0 all stopped, -1
 * cancelled or failed, 5 progress, 6 unzipping, 7 unzip failed, 8 finished.
 */
@SuppressLint("HandlerLeak")
public class BookDownloadService extends Service {
	/**
	 * Listens on the same downloadUpdate action this service broadcasts on, but acts only on cmd
	 * 4, which none of the service's own broadcasts carry.
	 */
	private CancelReceiver downloadUpdateReceiver;
	private PauseReceiver pauseReceiver;
	private CleanReceiver cleanReceiver;
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
	private Context appContext;
	private DownloadHandler handler;
	/**
	 * Every task started by startDownload; entries leave the list only when unzipping fails (cmd
	 * 7).
	 */
	List<DownloadTask> tasks;
	private String storagePath;
	private DownloadDatabase database;
	ProgressNotification progressNotification;
	private Timer unzipTimer;
	/**
	 * Starting at 4 makes the first progress update save at once (4 becomes 5, which is above 4);
	 * after the reset to 0, every fifth update saves again.
	 */
	private int saveCounter = 4;
	/**
	 * Progress shown to users, scaled so the download part fills at most 90 percent.
	 */
	int percent = 0;
	String bookTitle;

	@Override
	public void onCreate() {
		super.onCreate();
		this.appContext = this;
		this.downloadUpdateReceiver = new CancelReceiver();
		this.pauseReceiver = new PauseReceiver();
		this.cleanReceiver = new CleanReceiver();
		this.handler = new DownloadHandler();
		this.tasks = new ArrayList<DownloadTask>();
		this.storagePath = StorageUtils.getStoragePath(appContext);
		this.database = DownloadCommand.getDatabase();
		this.progressNotification = ProgressNotification.create(appContext, "下载",
				R.drawable.ic_launcher);
		registerReceivers();
		new Thread(new ResumeTask(this)).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onCreate starts the first book; a later start, while the service runs, is the next book of the queue
		if (startId > 1) {
			new Thread(new ResumeTask(this)).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// stopAllDownloads uses database, so it must run before database is nulled below.
		stopAllDownloads();
		unregisterReceiver(downloadUpdateReceiver);
		unregisterReceiver(pauseReceiver);
		unregisterReceiver(connectivityReceiver);
		unregisterReceiver(cleanReceiver);
		if (unzipTimer != null) {
			unzipTimer.cancel();
			unzipTimer = null;
		}
		downloadUpdateReceiver = null;
		connectivityReceiver = null;
		database = null;
		super.onDestroy();
	}

	final void startDownload() {
		EbookInfo info = DownloadCommand.getCurrentBook();
		DownloadTask task;
		if (info != null) {
			bookTitle = info.getTitle();
			String url = info.getUrl();
			String filePath = TipHelper.getBookRootPath() + File.separator
					+ AppConfig.getSubFolder();
			if (HttpUtils.isEmpty(filePath) || HttpUtils.isEmpty(url)) {
				cancelDownload(info.getBookId());
			} else {
				// The file name is the text after the last slash, e.g. "books/a.zip" gives
				// "a.zip"; a URL with no slash is used whole.
				String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
				FileUtils.createDirectory(filePath);
				boolean hasStorage = TipHelper.checkStorage(appContext,
						filePath);
				// Too little storage stops the whole queue, not only this book.
				if (hasStorage) {
					try {
						task = new DownloadTask(info.getBookId(), url,
								filePath, fileName, 4, handler, appContext,
								storagePath, database);
						tasks.add(task);
						task.start();
					} catch (Exception e) {
						cancelDownload(info.getBookId());
					}
				} else {
					stopAllDownloads();
				}
			}
		}
	}

	private void registerReceivers() {
		IntentFilter updateFilter = new IntentFilter();
		updateFilter.addAction("com.obdera.frame.downloadUpdate");
		registerReceiver(downloadUpdateReceiver, updateFilter);
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connectivityReceiver, networkFilter);
		IntentFilter pauseFilter = new IntentFilter();
		pauseFilter.addAction("pauseFileDownloader");
		registerReceiver(pauseReceiver, pauseFilter);
		IntentFilter cleanFilter = new IntentFilter();
		cleanFilter.addAction("cleanFileDownloader");
		registerReceiver(cleanReceiver, cleanFilter);
	}

	final void stopAllDownloads() {
		List<EbookInfo> queue = DownloadCommand.getQueue();
		// With a null or empty queue, nothing changes and no broadcast is sent.
		if (queue != null && queue.size() > 0) {
			for (EbookInfo info : queue) {
				// Every queued book, not only the current one, gets status 4 in the database
				// before the queue is cleared.
				database.updateStatus(info.getBookId(), 4);
			}
			if (DownloadCommand.getCurrentBook() != null && tasks != null) {
				for (DownloadTask task : tasks) {
					task.cancel(true);
				}
			}
			// The cmd 0 broadcast goes out after the queue is cleared, so listeners find
			// DownloadCommand empty.
			DownloadCommand.clear();
			Intent intent = new Intent();
			intent.setAction("com.obdera.frame.downloadUpdate");
			intent.putExtra("cmd", 0);
			sendBroadcast(intent);
		}
	}

	/**
	 * Unlike CancelReceiver, this cancels every task with the id, removes the notification and
	 * reports cmd -1 with the size already saved in the database, so database must still be set.
	 */
	private void cancelDownload(String bookId) {
		if (tasks != null) {
			for (DownloadTask task : tasks) {
				if (task.getBookId().equals(bookId)) {
					task.cancel(true);
				}
			}
		}
		progressNotification.cancel();
		Intent intent = new Intent();
		intent.setAction("com.obdera.frame.downloadUpdate");
		intent.putExtra("cmd", -1);
		intent.putExtra("bookid", bookId);
		intent.putExtra("downloadSize", database.getDownloadedSize(bookId));
		sendBroadcast(intent);
	}

	final class CancelReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing cmd reads as -1 and is ignored.
			int cmd = intent.getIntExtra("cmd", -1);
			if (cmd == 4) {
				String bookId = intent.getStringExtra("bookid");
				if (tasks != null) {
					// only the first matching task is cancelled
					for (DownloadTask task : tasks) {
						if (task.getBookId().equals(bookId)) {
							task.cancel(true);
							break;
						}
					}
				}
			}
		}
	}

	final class PauseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopAllDownloads();
		}
	}

	final class CleanReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Nothing is cleaned while no book is current.
			if (DownloadCommand.getCurrentBook() == null || tasks == null) {
				return;
			}
			for (DownloadTask task : tasks) {
				task.clean();
				// The unzip timer is cancelled on the first pass, so later passes find it null.
				if (unzipTimer != null) {
					unzipTimer.cancel();
					unzipTimer = null;
				}
			}
		}

	}

	class DownloadHandler extends Handler {
		private DownloadHandler() {
		}

		/** The service, for UnzipTask, which is given only this handler. */
		final BookDownloadService getService() {
			return BookDownloadService.this;
		}

		/**
		 * The handler is built in onCreate with no looper argument, so its messages are handled on
		 * the main thread.
		 */
		@Override
		public void handleMessage(Message msg) {
			// A task that ends after onDestroy, or after the queue was emptied, has nobody to report to.
			if (database == null || DownloadCommand.getCurrentBook() == null) {
				return;
			}
			Intent intent = new Intent();
			// msg.obj must be a map holding "bookid"; progress messages also need Integer values
			// for downloadSize, size and percent.
			Map<String, Object> data = (Map<String, Object>) msg.obj;
			String bookId = (String) data.get("bookid");
			switch (msg.what) {
			case -1:
				Logger.log("BookDownloadService", "下载出错");
				cancelDownload(bookId);
				if (unzipTimer != null) {
					unzipTimer.cancel();
					unzipTimer = null;
				}
				break;
			case 5:
				int downloadSize = (Integer) data.get("downloadSize");
				int size = (Integer) data.get("size");
				int percent = (Integer) data.get("percent");
				Logger.log("download", "下载进度：：" + percent);
				// A task percent of 50 shows as 45, and 100 as 90.
				BookDownloadService.this.percent = (int) (percent * 0.9f);
				progressNotification.setProgress(
						BookDownloadService.this.percent, bookTitle);
				// An update whose downloadSize equals size is neither saved nor broadcast.
				if (downloadSize < size) {
					DownloadCommand.getCurrentBook()
							.setDownloadedSize(downloadSize);
					// persist the progress only on every fifth update
					saveCounter++;
					if (saveCounter > 4) {
						database.saveProgress(bookId, downloadSize);
						saveCounter = 0;
					}
					intent.setAction("com.obdera.frame.downloadUpdate");
					intent.putExtra("cmd", 5);
					intent.putExtra("bookid", bookId);
					intent.putExtra("downloadSize", downloadSize);
					intent.putExtra("size", size);
					intent.putExtra("percent",
							BookDownloadService.this.percent);
					sendBroadcast(intent);
				}
				break;
			case 6:
				// UnzipTask gets this handler and the same Intent. It first runs after one second,
				// then every two seconds, until a cmd -1, 7 or 8 message, CleanReceiver or
				// onDestroy cancels the timer.
				unzipTimer = new Timer();
				UnzipTask task = new UnzipTask(this, intent, bookId);
				unzipTimer.scheduleAtFixedRate(task, 1000L, 2000L);
				Logger.log("BookDownloadService", "解压中");
				intent.setAction("com.obdera.frame.downloadUpdate");
				intent.putExtra("cmd", 6);
				intent.putExtra("bookid", bookId);
				sendBroadcast(intent);
				break;
			case 7:
				Logger.log("BookDownloadService", "文件解压失败");
				if (tasks != null) {
					// Removing through the iterator avoids a ConcurrentModificationException while
					// looping over tasks.
					for (Iterator<DownloadTask> it = tasks.iterator(); it.hasNext();) {
						if (it.next().getBookId().equals(bookId)) {
							it.remove();
						}
					}
				}
				intent.setAction("com.obdera.frame.downloadUpdate");
				intent.putExtra("cmd", 7);
				intent.putExtra("bookid", bookId);
				sendBroadcast(intent);
				if (unzipTimer != null) {
					unzipTimer.cancel();
					unzipTimer = null;
				}
				break;
			case 8:
				Logger.log("BookDownloadService", "下载并解压完成");
				database.markFinished(bookId);
				progressNotification.cancel();
				intent.setAction("com.obdera.frame.downloadUpdate");
				intent.putExtra("cmd", 8);
				intent.putExtra("bookid", bookId);
				sendBroadcast(intent);
				if (unzipTimer != null) {
					unzipTimer.cancel();
					unzipTimer = null;
				}
				break;
			default:
				break;
			}
		}
	}
}
