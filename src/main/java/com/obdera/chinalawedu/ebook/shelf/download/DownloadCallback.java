/*
 * Starts and stops BookDownloadService on behalf of the download queue, using the application
 * context.
 */
package com.obdera.chinalawedu.ebook.shelf.download;

import android.content.Context;
import android.content.Intent;

/**
 * 下载队列与下载服务之间：服务创建时下载队首的书；服务运行时再启动一次，下载换上来的队首
 */
public class DownloadCallback {

	private final Context context;

	public DownloadCallback(Context context) {
		// The application context is kept, so holding this object never pins an Activity in
		// memory.
		this.context = context.getApplicationContext();
	}

	/** 启动下载服务（已在运行时让它）下载队首的书 */
	void start() {
		// When the service is already running, Android delivers this as another start command
		// instead of creating a second instance.
		context.startService(new Intent(context, BookDownloadService.class));
	}

	/** 停下下载服务：取消下载、记下进度并清空队列 */
	void stop() {
		context.stopService(new Intent(context, BookDownloadService.class));
	}
}
