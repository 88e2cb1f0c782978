/*
 * Asks the bookshop for an order quote on a set of book ids and hands the result to a Callback.
 * request builds a signed URL through PayDataProvider and queues a ShopRequest on the app's shared
 * Volley queue. Its parse override turns the reply's data object into a string map wrapped in
 * OrderResponse. setCallback must be called before a reply arrives, since both listeners call the
 * stored callback directly.
 */
package com.obdera.chinalawedu.ebook.shopping.order;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinalawedu.ebook.shopping.request.ShopRequest;
import com.obdera.frame.activity.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 订单详情：getOrderDetail，为所选的书下单并取回金额
 */
public class OrderDetailRequest {

	public interface Callback {
		void onOrderLoaded(OrderResult result);

		void onOrderFailed();
	}

	private final PayDataProvider provider;
	private Callback callback;

	public OrderDetailRequest(Context context, PayDataProvider provider) {
		this.provider = provider;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** selectBooks：书的id，逗号分隔 */
	public void request(String uid, String selectBooks) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("bookIDs", selectBooks);
		// Only uid and bookIDs enter the signature, in that order; buildUrl appends time and pkey
		// itself.
		String url = provider.buildUrl("/newApi/bookshop/getOrderDetail.shtm", params, "uid", "bookIDs");
		BaseApplication.getInstance().getRequestQueue().add(new ShopRequest<OrderResponse>(url,
				new Response.Listener<OrderResponse>() {
					@Override
					public void onResponse(OrderResponse response) {
						callback.onOrderLoaded(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onOrderFailed();
					}
				}) {
			@Override
			protected OrderResponse parse(JSONObject reply) throws JSONException {
				// A code other than 1 becomes a parse error, so onOrderFailed runs and the
				// callback never sees the server message.
				if (reply.optInt("code") != 1) {
					throw new JSONException(reply.optString("msg"));
				}
				JSONObject data = reply.getJSONObject("data");
				Map<String, String> map = new HashMap<String, String>();
				for (Iterator<String> keys = data.keys(); keys.hasNext();) {
					String key = keys.next();
					// getString turns each value into text, e.g. a number 12.5 is stored as
					// "12.5".
					map.put(key, data.getString(key));
				}
				return new OrderResponse(map);
			}
		});
	}
}
