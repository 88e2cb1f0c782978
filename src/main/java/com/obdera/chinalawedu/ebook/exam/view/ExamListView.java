/*
 * A ListView that shows one question: its text sits in a header, its right answer and analysis sit
 * in a footer that starts hidden, and its options come from a new ExamAdapter on each call. Header
 * and footer each hold a plain TextView and an ExamImageView. HTML containing a table or img tag
 * goes to the web view, and anything else is rendered with Html.fromHtml in the text view.
 * showQuestionWithType takes a 1-based index and sets the type label by a type code, while
 * showQuestion numbers from index plus one, colours the answer and passes an edit flag.
 */
package com.obdera.chinalawedu.ebook.exam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.exam.adapter.ExamAdapter;
import com.obdera.chinalawedu.ebook.exam.entity.Question;
import com.obdera.chinalawedu.ebook.exam.util.HtmlUtils;

@SuppressLint("NewApi")
public class ExamListView extends ListView {
	private View headView;
	private View footView;
	private Holder holder;
	/**
	 * Chosen once at construction from night mode, so a later mode switch does not recolour an
	 * existing list.
	 */
	private String textColor;
	private Context context;
	private Question question;

	public ExamListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initialize();
	}

	public ExamListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExamListView(Context context) {
		this(context, null);
	}

	private void initialize() {
		holder = new Holder();
		initTextColor();
		initHeadView();
		initFootView();
	}

	private void initTextColor() {
		if (AppSettings.getInstance().isNightMode())
			textColor = "#505050";
		else
			textColor = "#000000";
	}

	private void initHeadView() {
		headView = View.inflate(context, R.layout.exam_head_view, null);
		// In the layout editor the header is neither bound nor added, so the holder's header
		// fields stay null there.
		if (!this.isInEditMode()) {
			holder.typeText = (TextView) headView.findViewById(R.id.exam_type);
			holder.contentText = (TextView) headView.findViewById(R.id.content);
			holder.contentContainer = (LinearLayout) headView
					.findViewById(R.id.web_container);
			holder.contentWeb = (ExamImageView) headView
					.findViewById(R.id.wv_table_content);

			holder.contentText.setTextColor(Color.parseColor(textColor));
			holder.contentWeb.getSettings().setDefaultTextEncodingName("utf-8");
			// Added as not selectable, so taps on the question text do not count as item clicks.
			this.addHeaderView(headView, null, false);
		}
	}

	private void initFootView() {
		footView = View.inflate(context, R.layout.exam_foot_view, null);
		holder.analysisText = (TextView) footView
				.findViewById(R.id.tv_analysis);
		holder.analysisText.setTextColor(Color.parseColor(textColor));
		holder.analysisContainer = (LinearLayout) footView
				.findViewById(R.id.foot_web_container);
		holder.analysisWeb = (ExamImageView) footView
				.findViewById(R.id.foot_table_content);
		holder.analysisWeb.getSettings().setDefaultTextEncodingName("utf-8");
		// Hidden until a question with showAnalysis set is shown.
		footView.setVisibility(View.GONE);
		this.addFooterView(footView);
	}

	public void hideFootView() {
		if (footView != null && footView.getVisibility() == View.VISIBLE) {
			footView.setVisibility(View.GONE);
		}
	}

	public void showFootView() {
		if (footView != null && footView.getVisibility() == View.GONE) {
			footView.setVisibility(View.VISIBLE);
		}
	}

	public void showQuestionWithType(Question que, int index, int count,
			int type) {
		String titlestring = "";
		String anwserAndAnalysis = "正确答案：" + HtmlUtils.formatHtml(que.rightAnswer)
				+ "<br/><br/>解析:\t" + HtmlUtils.formatHtml(que.analysis);
		// Type 2 hides the type label, type 1 shows the question type name in it, and any other
		// type leaves it as it was.
		if (type == 2) {
			titlestring = chineseNumeral(que.typeOrder) + "、" + que.quesTypeName
					+ "(" + index + "/" + count + ")";
			holder.typeText.setVisibility(View.GONE);
		} else {
			if (type == 1) {
				titlestring = index + "/" + count;
				holder.typeText.setVisibility(View.VISIBLE);
				holder.typeText.setText(que.quesTypeName);
			}
		}
		if (containsImage(que.content)) {
			holder.contentContainer.setVisibility(View.VISIBLE);
			holder.contentText.setVisibility(View.GONE);
			// The index is used as given: index 3 puts 3. in front of the content.
			String content = index + "." + que.content;
			holder.contentWeb.setMyContext(context);
			holder.contentWeb.setContent(content);
			holder.contentWeb.loadData("", content, "text/html", "UTF-8", "");
		} else {
			holder.contentContainer.setVisibility(View.GONE);
			holder.contentText.setVisibility(View.VISIBLE);
			// Leading null text is stripped only on this plain-text path, not for content sent to
			// the web view.
			holder.contentText.setText(Html.fromHtml(index + "."
					+ stripNullPrefix(que.content)));
		}
		if (containsImage(anwserAndAnalysis)) {
			holder.analysisContainer.setVisibility(View.VISIBLE);
			holder.analysisText.setVisibility(View.GONE);
			holder.analysisWeb.setMyContext(context);
			holder.analysisWeb.setContent(anwserAndAnalysis);
			holder.analysisWeb.loadData("", anwserAndAnalysis, "text/html",
					"UTF-8", "");
		} else {
			holder.analysisContainer.setVisibility(View.GONE);
			holder.analysisText.setVisibility(View.VISIBLE);
			holder.analysisText.setText(Html.fromHtml(anwserAndAnalysis));
		}
		if (que.showAnalysis)
			showFootView();
		else
			hideFootView();
		this.setAdapter(new ExamAdapter(this.context, this, que.questionId, que.typeId,
				que.options, que.rightAnswer));
	}

	/**
	 * Removes every leading copy of null, so nullnullAbc becomes Abc; the text must not be null.
	 */
	private String stripNullPrefix(String str) {
		String substring = str;
		while (substring.startsWith("null")) {
			substring = substring.substring(4, substring.length());
		}
		return substring;
	}

	/**
	 * Values 0 to 12 become Chinese numerals from the table; anything else, such as 13 or minus 1,
	 * comes back as its decimal string.
	 */
	public static String chineseNumeral(int number) {
		String numerals[] = { "零", "一", "二", "三", "四", "五", "六", "七",
				"八", "九", "十", "十一", "十二", };
		if (number < 0 || number >= numerals.length)
			return number + "";
		else
			return numerals[number];
	}

	public void showQuestion(Context context, Question que, int index,
			int count, boolean edit) {
		// Remembers the question last passed to this method.
		this.question = que;
		String anwserAndAnalysis = "<html><body><font color=\'#5faf74\'>正确答案："
				+ HtmlUtils.formatHtml(que.rightAnswer)
				+ "</font><br/><br/>解析:\t"
				+ HtmlUtils.formatHtml(que.analysis) + "</body></html>";

		if (containsImage(que.content)) {
			holder.contentContainer.setVisibility(View.VISIBLE);
			holder.contentText.setVisibility(View.GONE);
			// Numbers from index plus one, so index 0 shows as 1.
			String content = (index + 1) + "." + que.content;
			holder.contentWeb.setMyContext(this.context);
			holder.contentWeb.setContent(content);
			holder.contentWeb.loadData("", content, "text/html", "UTF-8", "");
		} else {
			holder.contentContainer.setVisibility(View.GONE);
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentText.setText(Html.fromHtml((index + 1) + "."
					+ que.content));
		}
		// The answer and analysis are wrapped in html and body tags with the answer in green, and
		// they go to the web view only if they contain a table or img tag.
		if (containsImage(anwserAndAnalysis)) {
			holder.analysisContainer.setVisibility(View.VISIBLE);
			holder.analysisText.setVisibility(View.GONE);
			holder.analysisWeb.setMyContext(this.context);
			holder.analysisWeb.setContent(anwserAndAnalysis);
			holder.analysisWeb.loadData("", anwserAndAnalysis, "text/html",
					"UTF-8", "");
		} else {
			holder.analysisContainer.setVisibility(View.GONE);
			holder.analysisText.setVisibility(View.VISIBLE);
			holder.analysisText.setText(Html.fromHtml(anwserAndAnalysis));
		}
		if (que.showAnalysis)
			showFootView();
		else
			hideFootView();
		// A fresh adapter on every call rebuilds the option rows, so redrawing after a flag change
		// is enough to refresh them.
		this.setAdapter(new ExamAdapter(context, this, que.questionId, que.typeId, que.options,
				que.rightAnswer, edit));
	}

	private boolean containsImage(String content) {
		// Content must not be null; this is a plain substring test, so any text holding <table or
		// <img counts.
		return (content.contains("<table")) || (content.contains("<img"));
	}

	/**
	 * Holds the header and footer views found once in initialize and reused by every show call.
	 */
	static class Holder {
		TextView typeText;
		TextView contentText;
		ExamImageView contentWeb;
		LinearLayout contentContainer;
		TextView analysisText;
		ExamImageView analysisWeb;
		LinearLayout analysisContainer;
	}
}
