// Stands in for the app server's FAQ area: questions asked to teachers.
package com.obdera.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * /newApi/bookshop/faq/*.shtm, signed: pkey = MD5(uid + time + personal key); updateReadStaus: MD5(faqIDs + time + key).
 */
public class FaqApi {

	private static final String[] FIELDS = { "faqType", "questionID", "ebookID", "chapterID", "chapterName",
			"sectionID", "sectionName", "content", "quoteContent", "parentID", "isFirstAsk", "oid", "bookName" };

	/** The columns of the data file's [faqs] section. */
	private static final String[] SEED = { "faqID", "uid", "faqType", "ebookID", "bookName", "questionID", "oid",
			"chapterID", "chapterName", "sectionID", "sectionName", "content", "quoteContent", "createTime",
			"teacherName", "answerTime", "answerContent", "readStatus" };

	/** What the list sends of each question. */
	private static final String[] LIST = { "faqID", "parentID", "isFirstAsk", "faqType", "questionID", "ebookID",
			"bookName", "chapterID", "chapterName", "sectionID", "sectionName", "oid", "content", "quoteContent",
			"createTime", "answerStatus", "answerTime", "teacherName", "answerContent", "readStatus" };

	/**
	 * Questions, seeded and received, each with faqID, uid, createTime, FIELDS and, once answered, answerStatus "1",
	 * teacherName, answerTime, answerContent; readStatus "1" once the user has read the answer.
	 */
	public final List<Map<String, String>> faqs = new CopyOnWriteArrayList<Map<String, String>>();

	FaqApi(StandInServer server) {
		for (String[] row : server.data.rows("faqs")) {
			Map<String, String> faq = new LinkedHashMap<String, String>();
			for (int i = 0; i < SEED.length; i++) {
				faq.put(SEED[i], i < row.length ? row[i] : "");
			}
			faq.put("isFirstAsk", "1");
			faq.put("answerStatus", faq.get("answerContent").isEmpty() ? "0" : "1");
			faqs.add(faq);
		}
		server.route("/newApi/bookshop/faq/saveQuestion.shtm", this::saveQuestion);
		server.route("/newApi/bookshop/faq/getQueListByUid.shtm", this::list);
		server.route("/newApi/bookshop/faq/getFaqCnt.shtm", this::count);
		server.route("/newApi/bookshop/faq/updateReadStaus.shtm", this::readStatus);
	}

	/** params uid, optional productID (an ebookID), startIndex..endIndex (1-based, inclusive). Newest first. */
	synchronized String list(Map<String, String> params) {
		if (!signed(params)) {
			return Json.reply(0, "签名错误", null);
		}
		String book = params.get("productID");
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> faq : faqs) {
			if (faq.get("uid").equals(params.get("uid")) && (book == null || book.equals(faq.get("ebookID")))) {
				mine.add(0, faq);
			}
		}
		Collections.sort(mine, Collections.reverseOrder(Comparator.comparing((Map<String, String> f) -> f.get("createTime"))));
		List<Object> page = new ArrayList<Object>();
		int end = Math.min(mine.size(), Integer.parseInt(params.get("endIndex")));
		for (int i = Integer.parseInt(params.get("startIndex")) - 1; i < end; i++) {
			Map<String, Object> row = Json.obj();
			for (String key : LIST) {
				String value = mine.get(i).get(key);
				row.put(key, value == null ? "" : value);
			}
			page.add(row);
		}
		return Json.reply(1, "", page);
	}

	/** params uid: per ebookID, how many answers the user has not read. */
	synchronized String count(Map<String, String> params) {
		if (!signed(params)) {
			return Json.reply(0, "签名错误", null);
		}
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Map<String, String> faq : faqs) {
			if (faq.get("uid").equals(params.get("uid")) && "1".equals(faq.get("answerStatus"))
					&& !"1".equals(faq.get("readStatus"))) {
				counts.merge(faq.get("ebookID"), 1, Integer::sum);
			}
		}
		List<Object> data = new ArrayList<Object>();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			data.add(Json.obj("ebookID", e.getKey(), "count", e.getValue()));
		}
		return Json.reply(1, "", data);
	}

	/** params faqIDs ("3,7,9"): their answers were read. */
	synchronized String readStatus(Map<String, String> params) {
		String ids = params.get("faqIDs");
		String time = params.get("time");
		if (ids == null || time == null || !ExamApi.md5(ids + time + ExamApi.PERSONAL_KEY).equals(params.get("pkey"))) {
			return Json.reply(0, "签名错误", null);
		}
		for (String id : ids.split(",")) {
			for (Map<String, String> faq : faqs) {
				if (faq.get("faqID").equals(id)) {
					faq.put("readStatus", "1");
				}
			}
		}
		return Json.reply(1, "", null);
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
