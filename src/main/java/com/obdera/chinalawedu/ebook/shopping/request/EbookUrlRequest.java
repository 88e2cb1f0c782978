/*
 * Parses download links for bought e-books into EbookInfo objects. parseInfos is shared with
 * MergeOrderRequest. It reads bookID, title, url and price from each element, keeps array order,
 * and uses optString, so a missing field becomes an empty string.
 */
package com.obdera.chinalawedu.ebook.shopping.request;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子书的下载地址：getdownEbookURL
 */
public class EbookUrlRequest extends ShopRequest<List<EbookInfo>> {

	public EbookUrlRequest(String url, Response.Listener<List<EbookInfo>> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	protected List<EbookInfo> parse(JSONObject reply) throws JSONException {
		return parseInfos(data(reply));
	}

	static List<EbookInfo> parseInfos(JSONArray array) throws JSONException {
		List<EbookInfo> infos = new ArrayList<EbookInfo>();
		for (int i = 0; i < array.length(); i++) {
			// getJSONObject throws if an element is not an object, which fails the whole reply.
			JSONObject o = array.getJSONObject(i);
			EbookInfo info = new EbookInfo();
			info.setBookId(o.optString("bookID"));
			info.setTitle(o.optString("title"));
			info.setUrl(o.optString("url"));
			info.setPrice(o.optString("price"));
			infos.add(info);
		}
		return infos;
	}
}
