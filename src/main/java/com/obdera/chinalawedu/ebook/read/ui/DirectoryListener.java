/*
 * After the catalog download, it checks for the book folder on external storage before loading the
 * catalog.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.os.Environment;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;

import java.io.File;

/**
 * 目录已从服务器存到本地：若在阅读页找目录的地方，重新载入目录，否则按取目录失败
 */
class DirectoryListener implements Response.Listener<String> {

	private final ReadActivity act;

	DirectoryListener(ReadActivity act) {
		this.act = act;
	}

	@Override
	public void onResponse(String path) {
		// The path argument is not used. The folder checked is the external storage root, then the
		// purchased or trial folder chosen by isBuy, then the book id.
		if (act.findSdBookFile(Environment.getExternalStorageDirectory() + File.separator
				+ (ReadActivity.isBuy ? AppConfig.getPurchasedPath() : AppConfig.getTrialPath()) + File.separator
				+ ReadActivity.bookId) != null) {
			act.initBookCatalog();
		} else {
			act.showLoadFailure(true);
		}
	}
}
