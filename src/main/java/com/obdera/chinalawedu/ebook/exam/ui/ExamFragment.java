/*
 * Reuses the practice page and changes it after the parent builds it: it sets the exam title,
 * shows the online-exam entry and the tabs, and hides the course entry. A tap on the online-exam
 * entry sets the global exam-mode flag before navigating, so the next screen can read it. Every
 * other click goes to the practice page's handler.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.shelf.ui.MainActivity;

/**
 * 主页第2页（有考试科目时）：练习页的内容和科目的题，再加在线考试（进入考试模式，显示考试用书）
 */
@SuppressLint("ValidFragment")
public class ExamFragment extends PracticeFragment {

	/**
	 * No-argument constructor for the framework's fragment re-creation; no context reaches the
	 * parent.
	 */
	public ExamFragment() {
	}

	public ExamFragment(Context context) {
		super(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		((TextView) view.findViewById(R.id.head_title)).setText(R.string.exam_page_exam);
		view.findViewById(R.id.exam_online).setVisibility(View.VISIBLE);
		view.findViewById(R.id.exam_course).setVisibility(View.GONE);
		view.findViewById(R.id.exam_tabs).setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.exam_online) {
			MainActivity.isExamMode = true;
			((MainActivity) context).onNavigate(302);
		} else {
			super.onClick(v);
		}
	}
}
