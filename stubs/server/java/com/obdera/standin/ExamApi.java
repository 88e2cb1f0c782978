// Stands in for the app server's exam area: exam books, papers, history and questions.
package com.obdera.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * /newApi/exam/*.shtm, all signed: pkey = MD5(time + personal key). Data sections exam_majors, exam_books,
 * exam_papers, exam_history and exam_questions of standin-data.txt.
 */
public class ExamApi {

	/** personalkey of the app's config asset */
	static final String PERSONAL_KEY = "ebook-personal-key";

	/** exam_questions column of each queryType (1 book, 2 chapter, 3 section, 4 paper, 5 question) */
	private static final int[] QUERY_COLUMNS = { -1, 1, 2, 3, 6, 0 };

	private final Data data;

	ExamApi(StandInServer server) {
		this.data = server.data;
		server.route("/newApi/exam/getExamBooks.shtm", this::books);
		server.route("/newApi/exam/getExamPapers.shtm", this::papers);
		server.route("/newApi/exam/getExamHistory.shtm", this::history);
		server.route("/newApi/exam/getQuestions.shtm", this::questions);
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
	 * params queryType (1 book, 2 chapter, 3 section, 4 paper, 5 question), queryID; uid, showType and page
	 * do not narrow the list.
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
		if (type < 1 || type >= QUERY_COLUMNS.length) {
			return Json.reply(0, "参数错误", null);
		}
		List<Object> questions = new ArrayList<Object>();
		for (String[] q : data.rows("exam_questions")) {
			if (q[QUERY_COLUMNS[type]].equals(params.get("queryID"))) {
				questions.add(question(q));
			}
		}
		return Json.reply(1, "", questions);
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

	private static String md5(String text) {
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
