/*
 * Switches the catalog screen between its two tabs; any view other than the catalog tab shows the
 * self-test list.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.view.View;

import com.obdera.chinalawedu.ebook.R;

/**
 * 目录、自测页签切换
 */
class CatalogTabClickListener implements View.OnClickListener {

	private final CatalogActivity2 a;

	CatalogTabClickListener(CatalogActivity2 a) {
		this.a = a;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_catalog) {
			a.showCatalog();
		} else {
			a.showExamList();
		}
	}
}
