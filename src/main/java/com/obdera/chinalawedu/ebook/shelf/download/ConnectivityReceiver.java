/*
 * Broadcast receiver bound to one BookDownloadService that stops all of its downloads whenever a
 * broadcast arrives while the device is offline.
 */
package com.obdera.chinalawedu.ebook.shelf.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.lib.util.NetworkUtils;

/**
 * 网络断开时暂停全部下载
 */
class ConnectivityReceiver extends BroadcastReceiver {

	private final BookDownloadService service;

	ConnectivityReceiver(BookDownloadService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast that finds the network connected does nothing; downloads are not resumed
		// here.
		if (!NetworkUtils.isConnected(context)) {
			service.stopAllDownloads();
		}
	}
}
