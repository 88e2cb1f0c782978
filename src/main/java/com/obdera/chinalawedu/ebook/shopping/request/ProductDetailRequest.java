/*
 * Parses a book detail reply into a map read by key. The book object goes through
 * OrderBookRequest.parseBooks and then gets its rating, comment count and forbidden flag. Comments
 * and similar books are optional arrays.
 */
package com.obdera.chinalawedu.ebook.shopping.request;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.request.OrderBookRequest;
import com.obdera.chinalawedu.ebook.shopping.entity.BookComment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图书详情：getProductDetail。结果的键："book"（ShelfBook，含好评度、评论数、是否禁读），
 * "comments"（ArrayList&lt;BookComment&gt;），"alikeBooks"（相似推荐，ArrayList&lt;ShelfBook&gt;），"description"（图书描述）
 */
public class ProductDetailRequest extends ShopRequest<HashMap<String, Object>> {

	public ProductDetailRequest(String url, Response.Listener<HashMap<String, Object>> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	protected HashMap<String, Object> parse(JSONObject reply) throws JSONException {
		if (reply.optInt("code") != 1) {
			throw new JSONException(reply.optString("msg"));
		}
		JSONObject data = reply.getJSONObject("data");
		JSONObject o = data.getJSONObject("book");
		// Wrapping the single object in an array lets the list parser be reused; get(0) takes its
		// only entry.
		ShelfBook book = OrderBookRequest.parseBooks(new JSONArray().put(o)).get(0);
		book.setPraiseRate(o.optString("praiseRate"));
		book.setCommentCount(o.optString("commentCount"));
		book.setForbidden(o.optString("forbidden"));
		ArrayList<BookComment> comments = new ArrayList<BookComment>();
		JSONArray array = data.optJSONArray("comments");
		// A missing comments array leaves the list empty instead of failing the reply.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject c = array.getJSONObject(i);
			comments.add(new BookComment(c.optString("userIcon"), c.optString("userName"), c.optString("content")));
		}
		array = data.optJSONArray("alikeBooks");
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("book", book);
		result.put("comments", comments);
		// Copying into an ArrayList guarantees the type the map promises, whatever list parseBooks
		// returns. An absent alikeBooks is parsed as an empty array.
		result.put("alikeBooks", new ArrayList<ShelfBook>(OrderBookRequest.parseBooks(array == null ? new JSONArray() : array)));
		result.put("description", data.optString("description"));
		return result;
	}
}
