/*
 * Volley request for a study-card recharge whose result is a map holding the reply's code and msg
 * as strings.
 */
package com.obdera.chinalawedu.ebook.shelf.request;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.shopping.request.ShopRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 学习卡充值：rechargeCard。结果为"code"（"1"为成功）和"msg"
 */
public class RechargeRequest extends ShopRequest<Map<String, Object>> {

	public RechargeRequest(String url, Response.Listener<Map<String, Object>> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	protected Map<String, Object> parse(JSONObject reply) {
		Map<String, Object> result = new HashMap<String, Object>();
		// optString also turns a numeric code into text, so 1 becomes "1"; a missing key becomes
		// "".
		result.put("code", reply.optString("code"));
		result.put("msg", reply.optString("msg"));
		return result;
	}
}
