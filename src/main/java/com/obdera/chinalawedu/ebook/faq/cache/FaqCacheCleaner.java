/*
 * Keeps unread answer counts in the private "faq_count" preferences, under "book_<id>" per book
 * and "all" for the total. setQuestionCounts replaces the whole set from server items and adds the
 * total. getQuestionCount returns a count as a string. clear removes one key, and clean removes
 * everything.
 */
package com.obdera.chinalawedu.ebook.faq.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.chinalawedu.ebook.faq.entity.FaqItem;

import java.util.List;

/**
 * 各书未读答复数的缓存；书id为null时是全部书的合计
 */
public class FaqCacheCleaner {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("faq_count", Context.MODE_PRIVATE);
	}

	private static String key(String bookId) {
		return bookId == null ? "all" : "book_" + bookId;
	}

	/** 换成服务器取回的数目，并记下合计 */
	public static void setQuestionCounts(Context context, List<FaqItem> items) {
		// The editor's clear applies before its puts on commit, so books missing from items
		// disappear. Example: items A=2 and B=3 store book_A 2, book_B 3 and all 5.
		SharedPreferences.Editor editor = prefs(context).edit().clear();
		int total = 0;
		for (FaqItem item : items) {
			editor.putInt(key(item.getBookId()), item.getCount());
			total += item.getCount();
		}
		editor.putInt(key(null), total).commit();
	}

	/** 十进制数字串，没有时为"0" */
	public static String getQuestionCount(Context context, String bookId) {
		// A missing key reads as 0 and is returned as "0".
		return String.valueOf(prefs(context).getInt(key(bookId), 0));
	}

	/** 去掉一本书（null：合计）的数目 */
	public static void clear(Context context, String bookId) {
		prefs(context).edit().remove(key(bookId)).commit();
	}

	/** 全部去掉（注销时） */
	public static void clean(Context context) {
		prefs(context).edit().clear().commit();
	}
}
