// Stands in for the app server's FAQ area: questions asked to teachers.
package com.obdera.standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * /newApi/bookshop/faq/*.shtm, signed: pkey = MD5(uid + time + personal key).
 */
public class FaqApi {

	private static final String[] FIELDS = { "faqType", "questionID", "ebookID", "chapterID", "chapterName",
			"sectionID", "sectionName", "content", "quoteContent" };

	/** Questions received, each with faqID, uid, createTime and FIELDS. */
	public final List<Map<String, String>> faqs = new CopyOnWriteArrayList<Map<String, String>>();

	FaqApi(StandInServer server) {
		server.route("/newApi/bookshop/faq/saveQuestion.shtm", this::saveQuestion);
	}

	/**
	 * params uid, FIELDS and, to change a question asked before, its faqID. Replies data {faqID, createTime}.
	 */
	synchronized String saveQuestion(Map<String, String> params) {
		if (!signed(params)) {
			return Json.reply(0, "签名错误", null);
		}
		String uid = params.get("uid");
		if (uid == null || uid.isEmpty()) {
			return Json.reply(0, "请先登录", null);
		}
		String content = params.get("content");
		if (content == null || content.trim().isEmpty()) {
			return Json.reply(0, "问题内容不能为空", null);
		}
		Map<String, String> faq = find(uid, params.get("faqID"));
		if (faq == null) {
			faq = new LinkedHashMap<String, String>();
			faq.put("faqID", "f" + (1001 + faqs.size()));
			faq.put("uid", uid);
			faqs.add(faq);
		}
		for (String key : FIELDS) {
			faq.put(key, params.get(key) == null ? "" : params.get(key));
		}
		faq.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		return Json.reply(1, "", Json.obj("faqID", faq.get("faqID"), "createTime", faq.get("createTime")));
	}

	private Map<String, String> find(String uid, String faqId) {
		for (Map<String, String> faq : faqs) {
			if (faq.get("faqID").equals(faqId) && faq.get("uid").equals(uid)) {
				return faq;
			}
		}
		return null;
	}

	private static boolean signed(Map<String, String> params) {
		String time = params.get("time");
		return time != null && ExamApi.md5(params.get("uid") + time + ExamApi.PERSONAL_KEY).equals(params.get("pkey"));
	}
}
