/*
 * Runs one book download on its own thread. It marks the book as downloading, then saves the total
 * size. It then streams bytes to the file while posting percent changes to the handler. After a
 * full download it unzips and posts the result. Another thread stops it through cancel or clean,
 * which set volatile flags that the copy loop checks after every read. Progress and stopStatus are
 * written to DownloadDatabase when the task pauses or fails, so a later task can resume from the
 * file length.
 */
package com.obdera.chinalawedu.ebook.shelf.download;

import android.content.Context;
import android.os.Handler;

import com.obdera.chinalawedu.ebook.app.util.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 下载一本书：HTTP GET 到下载目录（已有部分文件时用 Range 续传），完成后解压到
 * &lt;存储根目录&gt;/&lt;已购图书目录&gt;/&lt;bookId&gt;/，阅读界面从那里读取。
 * 发给 handler 的消息 obj 为含 "bookid" 的 Map，what：-1 出错，5 进度（downloadSize、size、percent），
 * 6 开始解压，7 解压失败，8 完成
 */
class DownloadTask extends Thread {

	private final String bookId;
	private final String url;
	private final File file;
	/** 中途停止（暂停或出错）时记下的状态 */
	private final int stopStatus;
	private final Handler handler;
	private final String storagePath;
	private final DownloadDatabase database;
	/**
	 * Written by cancel on another thread and read in run's loop, hence volatile.
	 */
	private volatile boolean cancelled;
	private volatile boolean keepProgress;

	DownloadTask(String bookId, String url, String dir, String fileName, int stopStatus, Handler handler,
			Context context, String storagePath, DownloadDatabase database) {
		this.bookId = bookId;
		this.url = url;
		this.file = new File(dir, fileName);
		this.stopStatus = stopStatus;
		this.handler = handler;
		this.storagePath = storagePath;
		this.database = database;
	}

	String getBookId() {
		return bookId;
	}

	/**
	 * 停止下载；keepProgress 为 true 时记下已下载的字节数和停止状态，以便续传
	 */
	void cancel(boolean keepProgress) {
		// keepProgress is written before cancelled, so a loop that sees cancelled also sees the
		// matching keepProgress.
		this.keepProgress = keepProgress;
		this.cancelled = true;
	}

	/**
	 * 停止下载并删除已下载的文件
	 */
	void clean() {
		cancel(false);
		file.delete();
	}

	@Override
	public void run() {
		// Status 2 (downloading) is recorded before any network work, so the shelf shows the book
		// as downloading at once.
		database.updateStatus(bookId, 2);
		// The length of an existing partial file is the resume offset.
		int done = (int) file.length();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// For example, 500 bytes already on disk send "bytes=500-".
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				// the server sent the whole file
				done = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			// Content length covers only the remaining bytes; with 500 on disk and 1500 to come,
			// size is 2000.
			int size = done + conn.getContentLength();
			database.saveSize(bookId, size);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, done > 0);
			try {
				byte[] buffer = new byte[1024];
				int percent = -1;
				for (int n; (n = in.read(buffer)) > 0;) {
					// Cancellation is checked before writing, so the chunk just read is dropped
					// and the saved count matches the bytes on disk.
					if (cancelled) {
						if (keepProgress) {
							save(done);
						}
						return;
					}
					out.write(buffer, 0, n);
					done += n;
					// A message goes out only when the whole percent changes; with size 2000, done
					// 1010 gives 50, and about 101 messages are sent per download.
					if ((int) (done * 100L / size) != percent) {
						percent = (int) (done * 100L / size);
						Map<String, Object> obj = message();
						obj.put("downloadSize", done);
						obj.put("size", size);
						obj.put("percent", percent);
						handler.obtainMessage(5, obj).sendToTarget();
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// A stream that ends early counts as a failure, so its progress is saved and it can
			// resume later.
			if (done < size) {
				throw new IOException("connection closed at " + done + " of " + size);
			}
		} catch (IOException e) {
			// a failed download keeps its progress, like a paused one
			if (!cancelled || keepProgress) {
				save(done);
			}
			// A cancelled task never reports an error to the handler.
			if (!cancelled) {
				handler.obtainMessage(-1, message()).sendToTarget();
			}
			return;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// 6 is posted before unzipping starts, so the receiver knows the download part is over
		// while the unzip runs.
		handler.obtainMessage(6, message()).sendToTarget();
		handler.obtainMessage(unzip() ? 8 : 7, message()).sendToTarget();
	}

	private void save(int done) {
		database.saveProgress(bookId, done);
		// Progress is written before the status that marks the book as stopped.
		database.updateStatus(bookId, stopStatus);
	}

	private Map<String, Object> message() {
		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("bookid", bookId);
		return obj;
	}

	/**
	 * 解压到已购图书目录下以 bookId 命名的目录，之后删除压缩包
	 */
	private boolean unzip() {
		// Target is <storagePath>/<purchased path>/<bookId>.
		File dir = new File(storagePath + File.separator + AppConfig.getPurchasedPath(), bookId);
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(file));
			try {
				byte[] buffer = new byte[8192];
				for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
					// Entry names are joined to the target directory exactly as stored in the
					// archive.
					File target = new File(dir, entry.getName());
					if (entry.isDirectory()) {
						target.mkdirs();
						continue;
					}
					target.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(target);
					try {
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
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// The archive is deleted whether the unzip succeeds or fails, so a failed unzip
			// requires downloading again.
			file.delete();
		}
	}
}
