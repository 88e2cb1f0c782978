/*
 * Shows the exam-mode list of books and opens ExamPagerActivity for a tapped book. onCreateView
 * builds an ExamXListHolder on the holder_exam_books layout, makes the AllBookXListHolder inside
 * it the click source, and loads the list once. refresh reloads the list later, unless keepCache
 * is set; in that case it clears the flag instead. The tap handler looks for the book's paper in
 * the paper model held by that same list view.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.exam.entity.ExamBook;
import com.obdera.chinalawedu.ebook.exam.model.data.ExamResult;
import com.obdera.chinalawedu.ebook.exam.model.view.AllBookXListHolder;
import com.obdera.chinalawedu.ebook.exam.model.view.ExamXListHolder;

import java.util.List;

/**
 * 考试模式下的习题页：所选专业的考试用书（从服务器加载），点开书做它的试卷
 */
@SuppressLint("ValidFragment")
public class ExamOnlineFragment extends Fragment implements AdapterView.OnItemClickListener {
	/** 为true时下次refresh保留已加载的列表（从做题页回来），之后复位 */
	public static boolean keepCache;

	/**
	 * Set by the second constructor. Otherwise onCreateView fills it from getActivity(). The
	 * no-argument constructor is there because the framework recreates fragments through it.
	 */
	private Context context;
	private ExamXListHolder listHolder;
	private AllBookXListHolder bookList;

	public ExamOnlineFragment() {
	}

	public ExamOnlineFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (context == null) {
			context = getActivity();
		}
		listHolder = new ExamXListHolder(context) {
			@Override
			protected void initView() {
				// layoutRes is assigned before super.initView() runs, so the value is already in
				// place during the superclass's setup.
				layoutRes = R.layout.holder_exam_books;
				super.initView();
			}
		};
		View view = listHolder.getView();
		view.findViewById(R.id.head_left).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.head_title)).setText(R.string.exam_online);
		listHolder.setTip(getString(R.string.exam_no_books));
		listHolder.setTip1(getString(R.string.exam_pull_refresh));
		// The layout must declare an AllBookXListHolder under exam_xlist, or this cast throws
		// ClassCastException.
		bookList = (AllBookXListHolder) view.findViewById(R.id.exam_xlist);
		bookList.setOnItemClickListener(this);
		listHolder.refreshList();
		return view;
	}

	public void refresh() {
		// A true flag skips exactly one reload and is reset, so the call after that reloads again.
		if (keepCache) {
			keepCache = false;
		} else if (listHolder != null) {
			listHolder.refreshList();
		}
	}

	/** 书的第一份试卷；试卷还没加载到或书没有试卷时，做书里的全部题 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ExamBook book = (ExamBook) listHolder.getItem(position);
		Intent intent = new Intent(context, ExamPagerActivity.class).putExtra("ebookID", book.id)
				.putExtra("subjectName", book.name);
		// A null result means the paper model has nothing yet. The intent then carries only
		// ebookID and the book's name.
		ExamResult<List<ExamBook>> papers = bookList.getPaperModel().getResult();
		if (papers != null) {
			for (ExamBook paper : papers.<List<ExamBook>>getData("exam_papers")) {
				// The first matching paper wins, and its name overwrites subjectName. Example: for
				// book "7" with papers whose bookIds are "3", "7", "7", the id of the second paper
				// is sent.
				if (book.id.equals(paper.bookId)) {
					intent.putExtra("paperID", paper.id).putExtra("subjectName", paper.name);
					break;
				}
			}
		}
		startActivity(intent);
	}
}
