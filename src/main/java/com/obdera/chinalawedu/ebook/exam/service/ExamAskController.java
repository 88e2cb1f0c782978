/*
 * Submits a question asked during practice. The Faq is first saved locally with upload status "1",
 * then posted to the FAQ endpoint, and the reply is awaited. On success, the server's id and time
 * are stored and the Faq is saved again with status "0". On failure, the local copy keeps status
 * "1".
 */
package com.obdera.chinalawedu.ebook.exam.service;

import android.content.Context;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.faq.entity.Faq;
import com.obdera.chinalawedu.ebook.faq.service.FaqController;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 做题时向老师提问：存入本地答疑库并提交到服务器
 */
public class ExamAskController {
	private final Context context;
	private final FaqController faqController;
	private final ApiManager api;

	public ExamAskController(Context context) {
		this.context = context.getApplicationContext();
		faqController = new FaqController(context);
		api = new ApiManager(context);
	}

	/**
	 * 在工作线程调用。成功时faq得到服务器的id和提问时间；返回null表示成功，否则为失败的提示
	 */
	public String submit(Faq faq) {
		// Saving before the network call keeps the question stored even when the request fails.
		faq.setUploadStatus("1");
		faqController.save(faq);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", PageExtra.getUserId());
		put(params, "faqID", faq.getFaqId());
		put(params, "faqType", faq.getFaqType());
		put(params, "questionID", faq.getQuestionId());
		put(params, "ebookID", faq.getEbookId());
		put(params, "chapterID", faq.getChapterId());
		put(params, "chapterName", faq.getChapterName());
		put(params, "sectionID", faq.getSectionId());
		put(params, "sectionName", faq.getSectionName());
		put(params, "content", faq.getContent());
		put(params, "quoteContent", faq.getQuoteContent());
		JSONObject reply = api.postAndWait(ApiManager.SAVE_QUESTION, params);
		// A null reply covers timeouts and network errors, and is reported with the offline
		// message.
		if (reply == null) {
			return context.getString(R.string.please_online_fault);
		}
		if (reply.optInt("code") != 1) {
			return reply.optString("msg");
		}
		JSONObject data = reply.optJSONObject("data");
		// A success reply without a data object keeps the local faqId and time, but the Faq is
		// still marked as uploaded.
		if (data != null) {
			faq.setFaqId(data.optString("faqID"));
			faq.setCreateTime(data.optString("createTime"));
		}
		faq.setUploadStatus("0");
		faqController.save(faq);
		return null;
	}

	/**
	 * A null becomes an empty string, so the form map holds no null values.
	 */
	private static void put(Map<String, String> params, String key, String value) {
		params.put(key, value == null ? "" : value);
	}
}
