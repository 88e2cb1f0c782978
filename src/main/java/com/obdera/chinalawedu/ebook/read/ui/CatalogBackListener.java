/*
 * Back button of the catalog screen; it closes the screen.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.view.View;

/**
 * 返回阅读页
 */
class CatalogBackListener implements View.OnClickListener {

	private final CatalogActivity2 a;

	CatalogBackListener(CatalogActivity2 a) {
		this.a = a;
	}

	@Override
	public void onClick(View v) {
		a.finish();
	}
}
