/*
 * Parses the server's priced version of the cart through EbookUrlRequest.parseInfos, so each
 * EbookInfo carries book id, title, url and price. A code other than 1 goes to the error listener.
 */
package com.obdera.chinalawedu.ebook.shopping.request;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 购物车的书合并为订单报价：mergerOrderBookNew，每本书带价格
 */
public class MergeOrderRequest extends ShopRequest<List<EbookInfo>> {

	public MergeOrderRequest(String url, Response.Listener<List<EbookInfo>> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	protected List<EbookInfo> parse(JSONObject reply) throws JSONException {
		return EbookUrlRequest.parseInfos(data(reply));
	}
}
