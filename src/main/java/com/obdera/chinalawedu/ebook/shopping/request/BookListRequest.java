/*
 * Parses the bookshop's book list for one category. The shared data helper checks the reply code
 * and yields the data array, and OrderBookRequest.parseBooks turns that array into ShelfBook
 * objects. A missing array is passed on as an empty one.
 */
package com.obdera.chinalawedu.ebook.shopping.request;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.request.OrderBookRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 一个分类（专业）的书：getBookList
 */
public class BookListRequest extends ShopRequest<List<ShelfBook>> {

	public BookListRequest(String url, Response.Listener<List<ShelfBook>> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	protected List<ShelfBook> parse(JSONObject reply) throws JSONException {
		return OrderBookRequest.parseBooks(data(reply));
	}
}
