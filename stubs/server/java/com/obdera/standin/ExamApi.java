// Stands in for the app server's exam area: exam books, papers, history and questions; answer records and collects.
package com.obdera.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * /newApi/exam/*.shtm, all signed: pkey = MD5(time + personal key). Data sections exam_majors, exam_books,
 * exam_papers, exam_history and exam_questions of standin-data.txt.
 */
public class ExamApi {

	/** personalkey of the app's config asset */
	static final String PERSONAL_KEY = "ebook-personal-key";

	/** exam_questions column of each queryType (1 book, 2 chapter, 3 section, 4 paper, 5 question); 6 is the major */
	private static final int[] QUERY_COLUMNS = { -1, 1, 2, 3, 6, 0 };
	private static final int QUERY_MAJOR = 6;

	private final Data data;

	/** Answer records received: uid, questionID, userAnswer, state (3 right, 4 wrong), ebookID, chapterID, sectionID. */
	public final List<Map<String, String>> records = new CopyOnWriteArrayList<Map<String, String>>();
	/** uid -> ids of the questions the user has collected. */
	public final Map<String, Set<String>> collects = new ConcurrentHashMap<String, Set<String>>();

	ExamApi(StandInServer server) {
		this.data = server.data;
		server.route("/newApi/exam/getExamBooks.shtm", this::books);
		server.route("/newApi/exam/getExamPapers.shtm", this::papers);
		server.route("/newApi/exam/getExamHistory.shtm", this::history);
		server.route("/newApi/exam/getQuestions.shtm", this::questions);
		server.route("/newApi/exam/saveRecords.shtm", this::saveRecords);
		server.route("/newApi/exam/syncCollects.shtm", this::syncCollects);
	}

	/** params classID: the major's exam books, each with its number of questions. */
	String books(Map<String, String> params) {
		if (!signed(params)) {
			return Json.reply(0, "签名错误", null);
		}
		List<Object> books = new ArrayList<Object>();
		for (String[] b : data.rows("exam_books")) {
			if (b[1].equals(params.get("classID"))) {
				int count = 0;
				for (String[] q : data.rows("exam_questions")) {
					count += q[1].equals(b[0]) ? 1 : 0;
				}
				books.add(Json.obj("id", b[0], "classID", b[1], "name", b[2], "className", majorName(b[1]),
						"quesCount", count));
			}
		}
		return Json.reply(1, "", books);
	}

	/** params classID: the major's papers. */
	String papers(Map<String, String> params) {
		if (!signed(params)) {
			return Json.reply(0, "签名错误", null);
		}
		List<Object> papers = new ArrayList<Object>();
		for (String[] p : data.rows("exam_papers")) {
			if (p[1].equals(params.get("classID"))) {
				papers.add(paper(p, ""));
			}
		}
		return Json.reply(1, "", papers);
	}

	/** params uid, classID: the papers of the major the user has done, with when. */
	String history(Map<String, String> params) {
		if (!signed(params)) {
			return Json.reply(0, "签名错误", null);
		}
		List<Object> done = new ArrayList<Object>();
		for (String[] h : data.rows("exam_history")) {
			for (String[] p : data.rows("exam_papers")) {
				if (h[0].equals(params.get("uid")) && h[1].equals(p[0]) && p[1].equals(params.get("classID"))) {
					done.add(paper(p, h[2]));
				}
			}
		}
		return Json.reply(1, "", done);
	}

	/**
	 * params queryType (1 book, 2 chapter, 3 section, 4 paper, 5 question, 6 major: the classID of the question's
	 * exam or shop book), queryID; uid, showType and page do not narrow the list.
	 */
	String questions(Map<String, String> params) {
		if (!signed(params)) {
			return Json.reply(0, "签名错误", null);
		}
		int type;
		try {
			type = Integer.parseInt(params.get("queryType"));
		} catch (NumberFormatException e) {
			type = 0;
		}
		if (type < 1 || type > QUERY_MAJOR) {
			return Json.reply(0, "参数错误", null);
		}
		List<Object> questions = new ArrayList<Object>();
		for (String[] q : data.rows("exam_questions")) {
			if ((type == QUERY_MAJOR ? majorOf(q[1]) : q[QUERY_COLUMNS[type]]).equals(params.get("queryID"))) {
				questions.add(question(q));
			}
		}
		return Json.reply(1, "", questions);
	}

	/**
	 * params uid, ebookID, chapterID, sectionID, chapterName, sectionName, records = "questionID:answer:state,..."
	 * (state 3 right, 4 wrong).
	 */
	String saveRecords(Map<String, String> params) {
		if (!signed(params)) {
			return Json.reply(0, "签名错误", null);
		}
		String uid = params.get("uid");
		String all = params.get("records");
		if (uid == null || uid.isEmpty() || all == null || all.isEmpty()) {
			return Json.reply(0, "参数错误", null);
		}
		List<Map<String, String>> received = new ArrayList<Map<String, String>>();
		for (String record : all.split(",")) {
			String[] f = record.split(":", -1);
			if (f.length != 3 || !(f[2].equals("3") || f[2].equals("4"))) {
				return Json.reply(0, "参数错误", null);
			}
			Map<String, String> r = new LinkedHashMap<String, String>();
			r.put("uid", uid);
			r.put("questionID", f[0]);
			r.put("userAnswer", f[1]);
			r.put("state", f[2]);
			for (String key : new String[] { "ebookID", "chapterID", "sectionID" }) {
				r.put(key, params.get(key) == null ? "" : params.get(key));
			}
			received.add(r);
		}
		records.addAll(received);
		return Json.reply(1, "", null);
	}

	/** params uid, collectIDs, cancelIDs (comma-separated question ids). */
	String syncCollects(Map<String, String> params) {
		if (!signed(params)) {
			return Json.reply(0, "签名错误", null);
		}
		String uid = params.get("uid");
		if (uid == null || uid.isEmpty()) {
			return Json.reply(0, "参数错误", null);
		}
		Set<String> mine = collects.computeIfAbsent(uid,
				k -> Collections.synchronizedSet(new LinkedHashSet<String>()));
		for (String id : split(params.get("collectIDs"))) {
			mine.add(id);
		}
		for (String id : split(params.get("cancelIDs"))) {
			mine.remove(id);
		}
		return Json.reply(1, "", null);
	}

	private static List<String> split(String ids) {
		List<String> list = new ArrayList<String>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				if (!id.isEmpty()) {
					list.add(id);
				}
			}
		}
		return list;
	}

	private Object paper(String[] p, String doneTime) {
		int count = 0;
		for (String[] q : data.rows("exam_questions")) {
			count += q[6].equals(p[0]) ? 1 : 0;
		}
		return Json.obj("id", p[0], "classID", p[1], "bookID", p[2], "name", p[3], "quesCount", count,
				"doneTime", doneTime);
	}

	/** A row of exam_questions (see its header in the data file); options are "A=text|B=text|...". */
	private Object question(String[] q) {
		List<Object> options = new ArrayList<Object>();
		for (String option : q[11].split("\\|")) {
			int eq = option.indexOf('=');
			options.add(Json.obj("name", option.substring(0, eq), "content", option.substring(eq + 1)));
		}
		return Json.obj("questionID", q[0], "ebookID", q[1], "chapterID", q[2], "sectionID", q[3], "paperID", q[6],
				"chapterName", q[4], "sectionName", q[5], "chapterNo", q[2], "typeID", Integer.parseInt(q[7]),
				"typeName", q[8], "typeOrder", Integer.parseInt(q[9]), "content", q[10], "options", options,
				"answer", q[12], "analysis", q[13]);
	}

	/** The classID of an exam book or a shop book, "" for none. */
	private String majorOf(String bookId) {
		for (String section : new String[] { "exam_books", "shop_books" }) {
			for (String[] b : data.rows(section)) {
				if (b[0].equals(bookId)) {
					return b[1];
				}
			}
		}
		return "";
	}

	private String majorName(String classId) {
		for (String[] m : data.rows("exam_majors")) {
			if (m[0].equals(classId)) {
				return m[1];
			}
		}
		return "";
	}

	private static boolean signed(Map<String, String> params) {
		String time = params.get("time");
		return time != null && md5(time + PERSONAL_KEY).equals(params.get("pkey"));
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
