/*
 * Reloads the catalog screen once the downloaded catalog file exists.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import com.android.volley.Response;
import com.obdera.lib.widget.ToastUtils;

import java.io.File;

/**
 * 目录文件已从服务器存到本地：重新载入目录
 */
class DirectoryLoadSuccessListener implements Response.Listener<String> {

	private final CatalogActivity2 a;

	DirectoryLoadSuccessListener(CatalogActivity2 a) {
		this.a = a;
	}

	@Override
	public void onResponse(String path) {
		// 文件不在时不再重新请求
		if (path != null && new File(path).exists()) {
			// Reloading only on an existing file means a failed save ends with a toast rather than
			// a new request.
			a.loadCatalog();
		} else {
			ToastUtils.show(a, "获取目录失败");
		}
	}
}
