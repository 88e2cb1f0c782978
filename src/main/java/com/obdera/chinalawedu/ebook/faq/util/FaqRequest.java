/*
 * Builds and queues one saveQuestion POST from a Faq. send() fills the shared params map from two
 * parallel arrays, signs the request with the user id and the current time, and adds it to the
 * application's queue. parse() turns the reply into the map that SendResponseListener reads. Null
 * fields are posted as empty strings, so every key is always present.
 */
package com.obdera.chinalawedu.ebook.faq.util;

import android.content.Context;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.faq.entity.Faq;
import com.obdera.chinalawedu.ebook.faq.request.FaqReplyRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 提问、追问或重新上传一个问题：saveQuestion，POST。回复的表含"code"（Integer，1为成功）、"msg"，
 * 成功时还有"faqID"、"createTime"
 */
public class FaqRequest extends FaqReplyRequest<Map<String, Object>> {

	/**
	 * Private: instances are made only by send(), which fills the params before queueing.
	 */
	private FaqRequest(Response.Listener<Map<String, Object>> listener, Response.ErrorListener errorListener) {
		super(Method.POST, AppConfig.getApiUrl() + "/newApi/bookshop/faq/saveQuestion.shtm", listener,
				errorListener);
	}

	public static void send(Context context, Faq faq, Response.Listener<Map<String, Object>> listener,
			Response.ErrorListener errorListener) {
		FaqRequest request = new FaqRequest(listener, errorListener);
		// One timestamp feeds both the time parameter and the signature input, so the two match.
		String time = DateUtils.formatDate(new Date());
		// values[i] pairs with keys[i]; both arrays hold 17 entries and must keep the same order.
		String[] values = { PageExtra.getUserId(), time,
				SignUtils.sign(PageExtra.getUserId() + time + AppConfig.getPersonalKey()), faq.getFaqId(),
				faq.getParentId(), faq.getIsFirstAsk(), faq.getFaqType(), faq.getQuestionId(), faq.getEbookId(),
				faq.getBookName(), faq.getChapterId(), faq.getChapterName(), faq.getSectionId(),
				faq.getSectionName(), faq.getOid(), faq.getContent(), faq.getQuoteContent() };
		String[] keys = { "uid", "time", "pkey", "faqID", "parentID", "isFirstAsk", "faqType", "questionID",
				"ebookID", "bookName", "chapterID", "chapterName", "sectionID", "sectionName", "oid", "content",
				"quoteContent" };
		for (int i = 0; i < keys.length; i++) {
			// For example, a question not yet uploaded has no faqId and posts faqID as an empty
			// string.
			request.params.put(keys[i], values[i] == null ? "" : values[i]);
		}
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	@Override
	protected Map<String, Object> parse(JSONObject reply) throws JSONException {
		Map<String, Object> result = new HashMap<String, Object>();
		// optInt gives 0 when code is missing or not numeric, and the listener treats 0 as
		// failure.
		result.put("code", reply.optInt("code"));
		result.put("msg", reply.optString("msg"));
		JSONObject data = reply.optJSONObject("data");
		// Without a data object the map has no faqID or createTime; the listener reads them only
		// after code 1.
		if (data != null) {
			result.put("faqID", data.optString("faqID"));
			result.put("createTime", data.optString("createTime"));
		}
		return result;
	}
}
