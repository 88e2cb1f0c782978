/*
 * Supplies the current user id and builds signed bookshop URLs for order and payment calls.
 * buildUrl adds time and pkey to the caller's own map before encoding it.
 */
package com.obdera.chinalawedu.ebook.shopping.order;

import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.HttpUtils;

import java.util.Date;
import java.util.Map;

/**
 * 订单和支付请求用的数据：当前用户、接口地址和签名
 */
public class PayDataProvider {

	public String getUserId() {
		return PageExtra.getUserId();
	}

	/**
	 * 接口地址加参数，并加上time和pkey；pkey签名signedKeys对应的参数值、time和密钥
	 */
	public String buildUrl(String path, Map<String, String> params, String... signedKeys) {
		String time = DateUtils.formatDate(new Date());
		StringBuilder text = new StringBuilder();
		for (String key : signedKeys) {
			// A missing value adds nothing. For example, uid=7 with bookIDs absent signs "7" +
			// time + key.
			text.append(params.get(key) == null ? "" : params.get(key));
		}
		// The caller's map is changed in place and keeps these two entries afterwards.
		params.put("time", time);
		params.put("pkey", SignUtils.sign(text + time + AppConfig.getPersonalKey()));
		return HttpUtils.buildUrl(AppConfig.getApiUrl() + path, params);
	}
}
