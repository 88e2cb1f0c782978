/*
 * Success callback for the bought-books request on the major page: saves the returned books for
 * the current PageExtra user, closes the progress dialog and opens the main activity.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;

import java.util.List;

/**
 * 所选专业下用户已购的书放上书架，然后进主页
 */
class OrderBookResponseListener implements Response.Listener<List<ShelfBook>> {

	private final LeadMajorActivity activity;

	OrderBookResponseListener(LeadMajorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(List<ShelfBook> response) {
		// Saving happens before openMainActivity so the main screen starts with the books already
		// stored.
		new ShelfBookChecker(activity).saveBooks(PageExtra.getUserId(), response);
		activity.dismissProgress();
		activity.openMainActivity();
	}
}
