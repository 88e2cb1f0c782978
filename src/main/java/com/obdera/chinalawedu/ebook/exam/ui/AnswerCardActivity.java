/*
 * Shows a post-exam answer card: it reads the answered questions, elapsed seconds and book id from
 * the launching intent, counts correct and wrong answers into summary text views, and loads the
 * per-question list through LoadAnswersTask. The header and footer bars appear only when fromType
 * is 2. Each exit returns the launching intent with its own result code (11 for the title button,
 * 13 for the analysis button, 12 with a "position" extra from finishWithPosition), so the caller
 * can tell them apart.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.ui.AppBaseActivity;
import com.obdera.chinalawedu.ebook.exam.adapter.QuestionAdapter;
import com.obdera.chinalawedu.ebook.exam.entity.Question;
import com.obdera.chinalawedu.ebook.exam.util.ExamTimer;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;

import java.util.ArrayList;

/**
 * 答题卡
 * 
 */
public class AnswerCardActivity extends AppBaseActivity {

	ListView answerCardList;
	QuestionAdapter adapter;
	ArrayList<Question> questions;
	private long timeInSeconds;
	/**
	 * Both counters start at zero and are only ever incremented, inside showStatistics, which
	 * initViews calls once.
	 */
	private int correctCount = 0;
	private int errorCount = 0;
	private int correctRate;
	/**
	 * Static, so the value from the most recent launch is shared by every instance of this class;
	 * initData defaults it to 1 when the intent carries no extra.
	 */
	public static int fromType; // 来源类型，为2时显示头尾部布局
	private ImageView titleButton;// 标题头的返回按钮
	private Button checkAnalysisButton;// 查看解析按钮
	private TextView timeView;// 显示做题时间textView
	private TextView correctCountView; // 做对题数
	private TextView errorCountView;// 做错题数
	private TextView correctRateView;// 做对百分比
	private TextView doneTipView;// 做完后tip信息
	private String ebookId; // 电子书id
	private String userId; // 用户id
	private boolean autoRecordEnabled;

	private boolean fromMyQuestions;
	private LinearLayout footContainer;
	private LinearLayout headContainer;

	protected void loadAnswers() {
        new LoadAnswersTask(this).execute();

	}

	/**
	 * Each known button sets its result before finishing; the base handler is still called for
	 * every click, known or not.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exam_title_button:
			setResult(11, getIntent());
			finish();
			break;
		case R.id.btn_check_analysis:
			setResult(13, getIntent());
			finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * Puts the position on the launching intent itself and returns that intent with result code
	 * 12.
	 */
	public void finishWithPosition(int position) {
		setResult(12, getIntent().putExtra("position", position));
		finish();

	}

	/**
	 * 设置头尾部布局显示状态
	 * 
	 * @param fromType
	 */
	private void updateBarVisibility(int fromType) {
		if (fromType == 2) {
			footContainer.setVisibility(View.VISIBLE);
			headContainer.setVisibility(View.VISIBLE);
		} else {
			footContainer.setVisibility(View.GONE);
			headContainer.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_answercard);
	}

	@Override
	protected void initData() {
		// Missing extras fall back to fromType 1, time 0 and false for isFromMyQues; questions and
		// ebookId stay null, and showStatistics skips counting when questions is null.
		Intent intent = getIntent();
		fromType = intent.getIntExtra("fromType", 1);
		questions = (ArrayList<Question>) intent
				.getSerializableExtra("questions");
		timeInSeconds = intent.getLongExtra("timeInSec", 0);
		ebookId = intent.getStringExtra("ebookID");
		userId = AppSettings.getInstance().getUserId();
		autoRecordEnabled = AppSettings.getInstance().isAutoRecordEnabled();
		fromMyQuestions = intent.getBooleanExtra("isFromMyQues", false);
	}

	@Override
	protected void initViews() {
		answerCardList = (ListView) findViewById(R.id.lv_answercard);
		titleButton = (ImageView) findViewById(R.id.exam_title_button);
		checkAnalysisButton = (Button) findViewById(R.id.btn_check_analysis);
		timeView = (TextView) findViewById(R.id.exam_time);
		correctCountView = (TextView) findViewById(R.id.exam_currect_cnt);
		errorCountView = (TextView) findViewById(R.id.exam_error_cnt);
		correctRateView = (TextView) findViewById(R.id.exam_currect_rate);
		doneTipView = (TextView) findViewById(R.id.exam_done_tip);
		footContainer = (LinearLayout) findViewById(R.id.ll_foot_container);
		headContainer = (LinearLayout) findViewById(R.id.ll_head_container);
		// Must run after the containers are looked up, because it changes their visibility
		// directly.
		updateBarVisibility(fromType);
		showStatistics();
	}

	/**
	 * 显示统计信息
	 */
	private void showStatistics() {
		// 从数据源计算正确数、错误数
		if (!(questions == null || questions.isEmpty())) {
			// The rate is the float share scaled to a percentage and truncated by the int cast: 7
			// correct of 9 questions gives 77.77..., shown as 77%. With no questions, every figure
			// keeps its default of 0.
			int score;
			for (Question question : questions) {
				// Only answer state 3 counts as correct and 4 as wrong; any other state adds to
				// neither count but still counts toward the question total used for the rate.
				score = question.getAnswerState();
				if (score == 3) {
					correctCount++;
				} else if (score == 4) {
					errorCount++;
				}
			}
			// 计算正确率
			correctRate = (int) (((float) correctCount / (float) questions
					.size()) * 100);
		}
		timeView.setText(ExamTimer.formatTime(timeInSeconds));
		correctCountView.setText(correctCount + "题");
		errorCountView.setText(errorCount + "题");
		correctRateView.setText(correctRate + "%");
		// The tip is hidden when the card was opened from my questions. Otherwise, an unpurchased
		// book gets a purchase prompt, and a purchased one shows the auto-record notice only while
		// that setting is on.
		if (!fromMyQuestions) {
			if (!new ShelfBookChecker(context).isBookPurchased(userId,
					ebookId)) {
				doneTipView.setText("购买书籍后,将可以自动记录错题,巩固练习.");
			} else {
				if (!autoRecordEnabled) {
					doneTipView.setVisibility(View.GONE);
				} else {
					doneTipView.setText("错题已添加至\"我的习题\",便于您复习");
				}
			}
		} else {
			doneTipView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initListeners() {
		titleButton.setOnClickListener(this);
		checkAnalysisButton.setOnClickListener(this);
	}

	@Override
	protected void startLoading() {
		// Answer loading is started here, separately from the statistics, which initViews has
		// already filled.
		loadAnswers();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
