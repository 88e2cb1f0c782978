/*
 * Wraps the order data map under the single key "map". get returns that map for "map" and null for
 * any other key.
 */
package com.obdera.chinalawedu.ebook.shopping.order;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单详情：“map”为金额和订单号（cardMoney、payMoney、countMoney、usercard、orderid）
 */
public class OrderResponse implements OrderResult {

	private final Map<String, Object> values = new HashMap<String, Object>();

	OrderResponse(Map<String, String> map) {
		values.put("map", map);
	}

	@Override
	public Object get(String key) {
		return values.get(key);
	}
}
