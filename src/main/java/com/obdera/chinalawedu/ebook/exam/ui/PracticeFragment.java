/*
 * The practice page. Its buttons open collections, a major picker, or a redo of the user's done
 * questions read through ExamRecordDao. A RadioGroup chooses the list filter, and the list below
 * is an AllQuesXListHolder inside an ExamXListHolder. refresh runs on every resume and after every
 * tab change: it rereads the records, then, when an exam course is stored, pushes uid, course and
 * filters into the list and reloads it. Without a course it shows the no-course tips. Picking a
 * major stores it and asks MainActivity to navigate to page 2.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.data.CategoryLoader;
import com.obdera.chinalawedu.ebook.app.entity.ClassInfo;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.exam.db.ExamRecordDao;
import com.obdera.chinalawedu.ebook.exam.entity.Question;
import com.obdera.chinalawedu.ebook.exam.model.view.AllQuesXListHolder;
import com.obdera.chinalawedu.ebook.exam.model.view.ExamXListHolder;
import com.obdera.chinalawedu.ebook.shelf.ui.MainActivity;
import com.obdera.lib.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页第2页（没有考试科目时）：练习。我的习题（重做做过的题），试题收藏，选择考试科目；
 * 有科目时（ExamFragment）列出科目的题：全部、已做、未做、回收站（点开看题）
 */
@SuppressLint("ValidFragment")
public class PracticeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener, DialogInterface.OnClickListener {
	/** 为true时（注销后）下次显示重新加载 */
	public static boolean needReload;

	/**
	 * Set by the second constructor. Otherwise onCreateView fills it from getActivity(), because
	 * the no-argument constructor leaves it null.
	 */
	protected Context context;
	private ExamXListHolder listHolder;
	private AllQuesXListHolder quesList;
	// 0：练习中的题；1：回收站
	private int showType;
	// 0：全部题;1：已做;2：未做;
	private int quesType;
	private List<ClassInfo> majors;
	/**
	 * Starts empty, so a redo tap before the first refresh shows the no-records tip.
	 */
	private ArrayList<Question> records = new ArrayList<Question>();

	public PracticeFragment() {
	}

	public PracticeFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (context == null) {
			context = getActivity();
		}
		View view = inflater.inflate(R.layout.fragment_practice, container, false);
		view.findViewById(R.id.head_left).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.head_title)).setText(R.string.exam_page_practice);
		view.findViewById(R.id.exam_my_questions).setOnClickListener(this);
		view.findViewById(R.id.exam_collects).setOnClickListener(this);
		view.findViewById(R.id.exam_course).setOnClickListener(this);
		view.findViewById(R.id.exam_online).setOnClickListener(this);
		((RadioGroup) view.findViewById(R.id.exam_tabs)).setOnCheckedChangeListener(this);
		// The holder inflates its own view. The list is looked up inside that view, and then the
		// whole view is added to the exam_list container.
		listHolder = new ExamXListHolder(context);
		quesList = (AllQuesXListHolder) listHolder.getView().findViewById(R.id.exam_xlist);
		quesList.setOnItemClickListener(this);
		((ViewGroup) view.findViewById(R.id.exam_list)).addView(listHolder.getView());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// needReload can be cleared unconditionally here, because the refresh below runs on every
		// resume anyway.
		needReload = false;
		refresh();
	}

	/** 重新读做题记录和科目的题 */
	public void refresh() {
		// Calls made before onCreateView find no holder and return without loading; onResume
		// refreshes later.
		if (listHolder == null) {
			return;
		}
		String uid = AppSettings.getInstance().getUserId();
		// The records are reread on every refresh, so the redo button always uses the latest list.
		records = new ExamRecordDao(context).getExamRecords(uid);
		String course = AppSettings.getInstance().getExamCourse();
		if (HttpUtils.isEmpty(course)) {
			listHolder.setTip(getString(R.string.exam_no_course));
			listHolder.setTip1(getString(R.string.exam_no_course_tip));
			listHolder.showNoQues();
			return;
		}
		// The empty tips depend on showType: the recycle-bin texts for showType 1, the normal
		// texts otherwise.
		listHolder.setTip(getString(showType == 1 ? R.string.exam_recycle_empty : R.string.exam_no_item));
		listHolder.setTip1(getString(showType == 1 ? R.string.exam_recycle_tip : R.string.exam_pull_refresh));
		quesList.setUid(uid);
		quesList.setQueryID(course);
		quesList.setQueryType(6);
		quesList.setShowType(showType);
		quesList.setQuesType(quesType);
		listHolder.refreshList();
	}

	@Override
	public void onClick(View v) {
		// Any other registered button, exam_my_questions or exam_online, falls through to the
		// records branches.
		if (v.getId() == R.id.exam_collects) {
			startActivity(new Intent(context, ExamCollectActivity.class));
		} else if (v.getId() == R.id.exam_course) {
			// majors is kept in a field so the dialog callback can map the chosen row index back
			// to a class id. names is built in the same order.
			majors = new CategoryLoader(context).getClasses();
			String[] names = new String[majors.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = majors.get(i).getClassName();
			}
			new AlertDialog.Builder(context).setTitle(R.string.exam_course).setItems(names, this).show();
		} else if (records.isEmpty()) {
			TipHelper.showTip(context, R.drawable.tips_warning, R.string.exam_no_records);
		} else {
			// ArrayList goes through the Serializable overload of putExtra, so the whole list
			// travels as one extra.
			startActivity(new Intent(context, ExamDoQuesAct.class).putExtra("questions", records));
		}
	}

	/** 选定考试科目：习题页换成考试页 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the tapped row, indexing majors in the order the names were built.
		AppSettings.getInstance().setExamCourse(majors.get(which).getClassId());
		((MainActivity) context).onNavigate(2);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Example: the recycle tab gives showType 1, quesType 0; the done tab gives 0, 1; the
		// undone tab gives 0, 2; any other id gives 0, 0.
		showType = checkedId == R.id.exam_tab_recycle ? 1 : 0;
		quesType = checkedId == R.id.exam_tab_done ? 1 : checkedId == R.id.exam_tab_undone ? 2 : 0;
		refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes the tapped question together with the current showType and quesType to the detail
		// screen.
		startActivity(new Intent(context, ExamShowQuesAct.class).putExtra("questionBean", (Question) listHolder.getItem(position))
				.putExtra("showType", showType).putExtra("quesType", quesType));
	}
}
