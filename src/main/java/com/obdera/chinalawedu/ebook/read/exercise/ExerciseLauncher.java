/*
 * Opens the exam pager for an exercise quoted in the book and returns its result to the reader
 * with request code 1987. The chapter, section and subject of the chapter being read come from the
 * shared book data, if its index is in range. The question and book ids are always passed.
 */
package com.obdera.chinalawedu.ebook.read.exercise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obdera.chinalawedu.ebook.read.data.BookChapter;
import com.obdera.chinalawedu.ebook.read.data.BookDataManager;
import com.obdera.chinalawedu.ebook.read.element.ExerciseElement;

import java.util.List;

/**
 * 打开书中练习所引用的试题（做题页，参数同阅读页的试题链接），结果以请求码1987返回阅读页
 */
public class ExerciseLauncher {

	private static final String EXAM_PAGER = "com.obdera.chinalawedu.ebook.exam.ui.ExamPagerActivity";

	private final Context context;

	public ExerciseLauncher(Context context) {
		this.context = context;
	}

	public void open(ExerciseElement exercise) {
		BookDataManager book = BookDataManager.getInstance();
		List<BookChapter> chapters = book.getChapters();
		int index = book.getChapterIndex();
		Intent intent = new Intent();
		intent.setClassName(context, EXAM_PAGER);
		// Chapter extras are only added when the current index points at a loaded chapter;
		// otherwise the pager gets only the question, book and source type.
		if (index >= 0 && index < chapters.size()) {
			BookChapter chapter = chapters.get(index);
			intent.putExtra("chapterID", chapter.chapterId);
			// 节与章相同时不传节
			intent.putExtra("sectionID", chapter.sectionId != null && chapter.sectionId.length() > 0
					&& !chapter.sectionId.equals(chapter.chapterId) ? chapter.sectionId : "");
			intent.putExtra("subjectName", chapter.subjectName);
			intent.putExtra("sectionName", chapter.sectionName);
		}
		intent.putExtra("questionID", exercise.questionId);
		intent.putExtra("ebookID", book.bookId);
		intent.putExtra("source_type", 11);
		// Only an Activity can wait for a result. Other contexts need FLAG_ACTIVITY_NEW_TASK to
		// start an activity at all.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 1987);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
