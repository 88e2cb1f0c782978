/*
 * Volley request for the user's ordered books. It takes the array that ShopRequest.data pulls out
 * of the reply and maps each element to a ShelfBook. parseBooks is public and static, so other
 * replies that hold book arrays can reuse the same mapping.
 */
package com.obdera.chinalawedu.ebook.shelf.request;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shopping.request.ShopRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户已购（已订）的书：getUserOrderBook
 */
public class OrderBookRequest extends ShopRequest<List<ShelfBook>> {

	public OrderBookRequest(String url, Response.Listener<List<ShelfBook>> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	protected List<ShelfBook> parse(JSONObject reply) throws JSONException {
		return parseBooks(data(reply));
	}

	/** 书城接口返回的书 */
	public static List<ShelfBook> parseBooks(JSONArray array) throws JSONException {
		List<ShelfBook> books = new ArrayList<ShelfBook>();
		// optString gives "" and optInt gives 0 for missing keys, so a book without isBuy counts
		// as not bought.
		for (int i = 0; i < array.length(); i++) {
			// A non-object element throws JSONException, which aborts the whole list.
			JSONObject o = array.getJSONObject(i);
			ShelfBook book = new ShelfBook();
			book.setBookId(o.optString("bookID"));
			book.setBookName(o.optString("bookName"));
			book.setProductId(o.optString("productID"));
			// The product name is copied from the book name; the reply's own fields are not
			// consulted for it.
			book.setProductName(o.optString("bookName"));
			book.setEBOOKID(o.optString("ebookID"));
			book.setClassId(o.optString("classID"));
			book.setAuthor(o.optString("author"));
			book.setContent(o.optString("content"));
			book.setPrice(o.optString("price"));
			book.setOriginalPrice(o.optString("originalPrice"));
			book.setCoverUrl(o.optString("coverUrl"));
			book.setReadable(o.optString("readable"));
			book.setPackageType(o.optString("packageType"));
			book.setBookType(o.optString("bookType"));
			book.setIsBuy(o.optInt("isBuy"));
			// ebookInfo is left null here; download info comes only from the shelf database.
			books.add(book);
		}
		return books;
	}
}
