/*
 * Adapter that draws one question's options and handles taps on them. The constructor registers
 * the adapter as its list's item click listener. A tap toggles an option for multiple choice or
 * makes it the only selection for other types, then redraws. Two static flags shared by every
 * instance decide when answers are locked and colored.
 */
package com.obdera.chinalawedu.ebook.exam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.exam.entity.Question;
import com.obdera.chinalawedu.ebook.exam.view.ExamImageView;
import com.obdera.chinalawedu.ebook.exam.view.ExamListView;
import com.obdera.frame.log.Logger;

import java.util.List;

/**
 * 一道题的选项，点选作答
 */
public class ExamAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	/** 已交卷：选项标出对错，不能再改 */
	public static boolean submitted;
	/** 查看作答：不可作答的选项也标出对错 */
	public static boolean editMode;

	private final Context context;
	private final ExamListView listView;
	private final String questionId;
	private final int typeId;
	private final List<Question.Option> options;
	private final String rightAnswer;
	/**
	 * When false the list is read-only, and with editMode on such a list also shows right and
	 * wrong colors.
	 */
	private final boolean edit;

	public ExamAdapter(Context context, ExamListView listView, String questionId, int typeId,
			List<Question.Option> options, String rightAnswer) {
		this(context, listView, questionId, typeId, options, rightAnswer, true);
	}

	/**
	 * @param edit 能否点选作答
	 */
	public ExamAdapter(Context context, ExamListView listView, String questionId, int typeId,
			List<Question.Option> options, String rightAnswer, boolean edit) {
		this.context = context;
		this.listView = listView;
		this.questionId = questionId;
		this.typeId = typeId;
		this.options = options;
		// The answer is upper-cased and null is read as empty, so with no answer no option is
		// marked right.
		this.rightAnswer = rightAnswer == null ? "" : rightAnswer.toUpperCase();
		this.edit = edit;
		// Registering here replaces any item click listener already set on this list.
		listView.setOnItemClickListener(this);
	}

	@Override
	public int getCount() {
		// A null option list gives zero rows instead of throwing.
		return options == null ? 0 : options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_exam_option, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.exam_option_text);
		ExamImageView web = (ExamImageView) convertView.findViewById(R.id.exam_option_web);
		Question.Option option = options.get(position);
		String html = option.name + ". " + option.content;
		// 表格、图片用网页显示
		if (html.contains("<table") || html.contains("<img")) {
			// Each branch hides the other view because rows are recycled and may have shown the
			// other kind of content.
			text.setVisibility(View.GONE);
			web.setVisibility(View.VISIBLE);
			web.setMyContext(context);
			web.setContent(html);
			web.loadData("", html, "text/html", "UTF-8", "");
		} else {
			web.setVisibility(View.GONE);
			text.setVisibility(View.VISIBLE);
			text.setText(Html.fromHtml(html));
		}
		// An option is right when its upper-cased name occurs in the answer: answer "AC" marks A
		// and C but not B.
		boolean right = rightAnswer.contains(String.valueOf(option.name).toUpperCase());
		// Colors apply after submission or when a read-only list is being reviewed; otherwise
		// every row is plain black.
		if (submitted || (editMode && !edit)) {
			// 正确选项绿色，选错的红色
			text.setTextColor(right ? Color.parseColor("#5faf74") : option.selected ? Color.RED : Color.BLACK);
		} else {
			text.setTextColor(Color.BLACK);
		}
		convertView.setBackgroundColor(option.selected ? Color.parseColor("#D8E8F5") : Color.TRANSPARENT);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions include header rows, so subtracting them gives the option index, and taps
		// outside the options are ignored.
		int index = position - listView.getHeaderViewsCount();
		// Nothing changes on a read-only list or after submission.
		if (!edit || submitted || index < 0 || index >= getCount()) {
			return;
		}
		Question.Option option = options.get(index);
		if (typeId == Question.TYPE_MULTIPLE) {
			option.selected = !option.selected;
		} else {
			// For any other type, every option is cleared first so exactly one stays selected.
			for (Question.Option o : options) {
				o.selected = false;
			}
			option.selected = true;
		}
		Logger.debug("ExamAdapter", questionId + " option " + option.name + " selected " + option.selected);
		// Redraws so the selection background updates.
		notifyDataSetChanged();
	}
}
