/*
 * Success callback for the bought-books request made after login: stores the books under the
 * PageExtra user id that the login reply set, then ends loading and navigates.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;

import java.util.List;

/**
 * 登录后取到的已购图书放上书架，然后去登录前要去的页面
 */
class OrderSuccessListener implements Response.Listener<List<ShelfBook>> {

	private final LoginActivity activity;

	OrderSuccessListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(List<ShelfBook> response) {
		// Saving comes before navigation so the next page can see the books.
		new ShelfBookChecker(activity).saveBooks(PageExtra.getUserId(), response);
		activity.hideLoadingState();
		activity.navigateAfterLogin();
	}
}
