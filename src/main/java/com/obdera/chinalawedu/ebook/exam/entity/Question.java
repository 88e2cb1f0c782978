/*
 * Holds one question in memory: text, answer key, options with their selection flags, and where
 * the question came from. Answers are compared as sets of letters, so selection order and
 * separators in the key do not matter. A question built from the local bank parses its options
 * from JSON and asks CollectRepository whether the user has saved it.
 */
package com.obdera.chinalawedu.ebook.exam.entity;

import com.obdera.chinalawedu.ebook.exam.db.CollectRepository;
import com.obdera.chinalawedu.ebook.exam.db.model.ExamQuestion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 试题
 */
public class Question implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 多选题的题型id，其余题型只能选一项 */
	public static final int TYPE_MULTIPLE = 2;

	public String questionId;
	public String content;
	public String rightAnswer;
	public String analysis;
	public String quesTypeName;
	public String userAnswer;
	public int typeOrder;
	public int typeId;
	public List<Option> options = new ArrayList<Option>();
	public boolean showAnalysis;
	public boolean collected;
	public boolean synced;
	// 1：已做;2：未做
	public int doneState;
	public String chapterNo;
	public int chapterIndex;
	public double sortIndex;
	public String ebookId;
	public String chapterId;
	public String chapterName;
	public String sectionId;
	public String sectionName;

	/** 选项 */
	public static class Option implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name;
		public String content;
		public boolean selected;
	}

	public Question() {
	}

	/**
	 * 由本地题库的试题生成
	 */
	public Question(ExamQuestion item, CollectRepository repository, String userId, int index, String typeName,
			boolean synced) {
		questionId = item.getQuestionId();
		content = item.getContent();
		rightAnswer = item.getRightAnswer();
		analysis = item.getAnalysis();
		typeId = item.getQuesTypeId();
		typeOrder = item.getTypeOrder();
		quesTypeName = typeName;
		chapterId = item.getChapterId();
		chapterNo = item.getChapterNo();
		options = parseOptions(item.getOptions());
		// The list position becomes the sort index, so the third row gives 2.0.
		sortIndex = index;
		// Each constructed question costs one database query.
		collected = repository.isCollected(questionId, userId);
		this.synced = synced;
	}

	/**
	 * 作答状态：1 未作答，3 正确，4 错误
	 */
	public int getAnswerState() {
		String answer = getSelectedAnswer();
		if (answer.length() == 0) {
			return 1;
		}
		// Both sides go through sortLetters: a key of "c,a" becomes "AC", which matches a
		// selection of options A and C.
		return answer.equals(sortLetters(rightAnswer)) ? 3 : 4;
	}

	/** 所选选项的字母，按字母排序 */
	public String getSelectedAnswer() {
		StringBuilder sb = new StringBuilder();
		for (Option option : options) {
			if (option.selected) {
				sb.append(option.name);
			}
		}
		return sortLetters(sb.toString());
	}

	private static String sortLetters(String answer) {
		if (answer == null) {
			return "";
		}
		// Uppercases, drops everything outside A to Z, then sorts, so "B A" gives "AB".
		char[] letters = answer.toUpperCase().replaceAll("[^A-Z]", "").toCharArray();
		Arrays.sort(letters);
		return new String(letters);
	}

	/** [{"name":"A","content":"..."},...] */
	public static List<Option> parseOptions(String json) {
		List<Option> list = new ArrayList<Option>();
		if (json == null || json.length() == 0) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Option option = new Option();
				// A missing name falls back to the letter for the index: the third option (i = 2)
				// becomes C.
				option.name = o.optString("name", String.valueOf((char) ('A' + i)));
				option.content = o.optString("content");
				list.add(option);
			}
		} catch (JSONException e) {
			// Any malformed entry empties the whole list rather than returning part of it.
			list.clear();
		}
		return list;
	}
}
