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
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.exam.adapter.QuestionAdapter;
import com.obdera.chinalawedu.ebook.exam.db.ExamRecordDao;
import com.obdera.chinalawedu.ebook.exam.entity.Question;

import java.util.ArrayList;

/**
 * 主页第2页（没有考试科目时）：练习。做过的题列表（点开看题），我的习题（重做做过的题），试题收藏
 */
@SuppressLint("ValidFragment")
public class PracticeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/** 为true时（注销后）下次显示重新加载 */
	public static boolean needReload;

	protected Context context;
	private ListView recordList;
	private TextView emptyText;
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
		view.findViewById(R.id.exam_online).setOnClickListener(this);
		emptyText = (TextView) view.findViewById(R.id.exam_empty);
		recordList = (ListView) view.findViewById(R.id.exam_record_list);
		recordList.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		needReload = false;
		refresh();
	}

	/** 重新读做题记录 */
	public void refresh() {
		if (recordList == null) {
			return;
		}
		records = new ExamRecordDao(context).getExamRecords(AppSettings.getInstance().getUserId());
		recordList.setAdapter(new QuestionAdapter(context, records));
		emptyText.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.exam_collects) {
			startActivity(new Intent(context, ExamCollectActivity.class));
		} else if (records.isEmpty()) {
			TipHelper.showTip(context, R.drawable.tips_warning, R.string.exam_no_records);
		} else {
			startActivity(new Intent(context, ExamDoQuesAct.class).putExtra("questions", records));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(context, ExamShowQuesAct.class).putExtra("questionBean", records.get(position))
				.putExtra("showType", 0).putExtra("quesType", 0));
	}
}
