/*
 * Downloads book images on background threads and reports each result to the registered listeners.
 * The shared instance is made lazily under the class lock. One lock on the instance guards both
 * the listener list and the set of keys being fetched. download starts a thread per new key. fetch
 * writes the body to a ".part" file and renames it into place. The thread then drops the key and
 * calls every listener with a copy of the list, outside the lock.
 */
package com.obdera.chinalawedu.ebook.read.event;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 阅读页的事件：书中图片的下载，下载完成后通知登记的监听者（在下载线程上）
 */
public class ReadEventManager {

	public interface ReadEventListener {
		void onDownloadResult(boolean success, String localPath);
	}

	/**
	 * Cleared by release, so the next getInstance call builds a fresh manager with no listeners.
	 */
	private static ReadEventManager instance;

	/**
	 * A listener is added at most once; register ignores a duplicate.
	 */
	private final List<ReadEventListener> listeners = new ArrayList<ReadEventListener>();
	/**
	 * Keys whose download is under way; a key is removed only after its fetch finishes, success or
	 * not.
	 */
	private final Set<String> running = new HashSet<String>();

	public static synchronized ReadEventManager getInstance() {
		if (instance == null) {
			instance = new ReadEventManager();
		}
		return instance;
	}

	public synchronized void register(ReadEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * 注销所有监听者；之后完成的下载不再通知
	 */
	public void release() {
		// The class lock is taken first, matching getInstance, so a caller cannot get this
		// instance back while it is being dropped.
		synchronized (ReadEventManager.class) {
			synchronized (this) {
				listeners.clear();
			}
			if (instance == this) {
				instance = null;
			}
		}
	}

	/**
	 * 下载url到savePath；同一key正在下载时忽略
	 */
	public void download(final String key, final String url, final String savePath) {
		synchronized (this) {
			// Set.add returns false for a key already present, so a second request for the same
			// key returns here without starting a thread.
			if (!running.add(key)) {
				return;
			}
		}
		new Thread() {
			@Override
			public void run() {
				boolean ok = fetch(url, savePath);
				List<ReadEventListener> list;
				synchronized (ReadEventManager.this) {
					running.remove(key);
					// The list is copied inside the lock so listeners run without holding it, and
					// register or release may run meanwhile.
					list = new ArrayList<ReadEventListener>(listeners);
				}
				for (ReadEventListener l : list) {
					l.onDownloadResult(ok, savePath);
				}
			}
		}.start();
	}

	private static boolean fetch(String url, String savePath) {
		File file = new File(savePath);
		// Writing to a side file means savePath only appears once the whole body has arrived.
		File part = new File(savePath + ".part");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			try {
				// Any status other than 200 reports failure and writes no file.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				// Creates the missing parent folders of the target before the side file is opened
				// there.
				file.getParentFile().mkdirs();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] b = new byte[8192];
					// Copies 8192-byte chunks until read returns -1 at end of stream.
					for (int n; (n = in.read(b)) > 0;) {
						out.write(b, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
				// The result is whether the rename succeeded, so a failed rename also reports
				// failure.
				return part.renameTo(file);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			// Removes any partly written side file after a network or I/O error.
			part.delete();
			return false;
		}
	}
}
