/*
 * Copies a parsed product-detail response map into the detail activity: the book, the comment list
 * and the similar-book list go into its fields, and the description goes into its text view. Then
 * the activity redraws.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shopping.entity.BookComment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图书详情到达：书、评论、相似推荐和描述交给页面，再刷新页面
 */
class ProductDetailListener implements Response.Listener<HashMap<String, Object>> {

	private final BookDetailsActivity activity;

	ProductDetailListener(BookDetailsActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(HashMap<String, Object> response) {
		activity.book = (ShelfBook) response.get("book");
		activity.comments = (ArrayList<BookComment>) response.get("comments");
		activity.alikeBooks = (ArrayList<ShelfBook>) response.get("alikeBooks");
		activity.descTextView.setText((String) response.get("description"));
		// The redraw runs last, so it sees all three fields already set.
		activity.refreshView();
	}
}
