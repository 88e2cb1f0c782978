/*
 * Parses the shop's category list. ShopRequest's data helper yields the reply's array, and each
 * element becomes a ClassInfo built from its classID and className fields.
 */
package com.obdera.chinalawedu.ebook.app.request;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.app.entity.ClassInfo;
import com.obdera.chinalawedu.ebook.shopping.request.ShopRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城分类（专业）列表：getClassType
 */
public class ClassTypeRequest extends ShopRequest<List<ClassInfo>> {

	public ClassTypeRequest(String url, Response.Listener<List<ClassInfo>> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	protected List<ClassInfo> parse(JSONObject reply) throws JSONException {
		JSONArray array = data(reply);
		List<ClassInfo> classes = new ArrayList<ClassInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			// optString gives an empty string for a missing field, so an element without classID
			// still adds a ClassInfo with an empty id instead of failing the request.
			classes.add(new ClassInfo(o.optString("classID"), o.optString("className")));
		}
		return classes;
	}
}
