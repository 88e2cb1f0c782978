/*
 * When fetching the catalog for the reader fails, it shows the load failure view. It passes true,
 * as DirectoryListener does for a missing book folder.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 取目录失败
 */
class DirectoryErrorListener implements Response.ErrorListener {

	private final ReadActivity act;

	DirectoryErrorListener(ReadActivity act) {
		this.act = act;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		act.showLoadFailure(true);
	}
}
