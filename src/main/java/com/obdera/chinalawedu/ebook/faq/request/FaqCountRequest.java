/*
 * Parses the getFaqCnt reply into one FaqItem per element of the array returned by the base
 * class's data() helper.
 */
package com.obdera.chinalawedu.ebook.faq.request;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.faq.entity.FaqItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 各书未读答复数：getFaqCnt，GET（参数在URL中）
 */
public class FaqCountRequest extends FaqReplyRequest<List<FaqItem>> {

	public FaqCountRequest(String url, Response.Listener<List<FaqItem>> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
	}

	@Override
	protected List<FaqItem> parse(JSONObject reply) throws JSONException {
		JSONArray array = data(reply);
		List<FaqItem> list = new ArrayList<FaqItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			// optString and optInt yield "" and 0 for missing keys, so a sparse element becomes an
			// empty id with count 0 instead of an error.
			list.add(new FaqItem(o.optString("ebookID"), o.optInt("count")));
		}
		return list;
	}
}
