package com.obdera.chinalawedu.ebook.exam.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.chinalawedu.ebook.exam.model.view.AllBookXListHolder;

/**
 * 考试模式下的习题页：所选专业的考试用书（从服务器加载）
 */
@SuppressLint("ValidFragment")
public class ExamOnlineFragment extends Fragment {
	/** 为true时下次refresh保留已加载的列表（从做题页回来），之后复位 */
	public static boolean keepCache;

	private Context context;
	private AllBookXListHolder bookList;

	public ExamOnlineFragment() {
	}

	public ExamOnlineFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		bookList = new AllBookXListHolder(context != null ? context : getActivity());
		bookList.onRefresh();
		return bookList;
	}

	public void refresh() {
		if (keepCache) {
			keepCache = false;
		} else if (bookList != null) {
			bookList.onRefresh();
		}
	}
}
