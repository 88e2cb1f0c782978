/*
 * Fetches the recommended-app list with a GET and maps each element of the reply's data array to a
 * RecommendApp. The parsed list goes to the listener, and a bad charset or bad JSON becomes a
 * ParseError for the error listener.
 */
package com.obdera.chinalawedu.ebook.app.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinalawedu.ebook.app.entity.RecommendApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 拉取应用推荐列表
 */
public class RecommendRequest extends Request<List<RecommendApp>> {

	private final Response.Listener<List<RecommendApp>> listener;

	public RecommendRequest(String url, Response.Listener<List<RecommendApp>> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<List<RecommendApp>> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, falling back to UTF-8 when the
			// header names none.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// getJSONArray throws when data is missing or not an array, which fails the whole
			// request. optString below tolerates a missing field with an empty string.
			JSONArray array = new JSONObject(json).getJSONArray("data");
			List<RecommendApp> apps = new ArrayList<RecommendApp>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				RecommendApp app = new RecommendApp();
				app.setName(o.optString("name"));
				app.setPackageName(o.optString("packageName"));
				app.setDownloadUrl(o.optString("downloadUrl"));
				app.setIconUrl(o.optString("iconUrl"));
				app.setDescription(o.optString("description"));
				apps.add(app);
			}
			// The cache headers are parsed so that Volley can cache the reply under the server's
			// caching headers.
			return Response.success(apps, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(List<RecommendApp> response) {
		listener.onResponse(response);
	}
}
