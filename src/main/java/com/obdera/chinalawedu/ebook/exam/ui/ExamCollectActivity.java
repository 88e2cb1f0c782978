/*
 * Pages through the user's collected exam questions in a ViewFlow, one question per screen.
 * Loading shows a progress dialog and then starts a CollectLoadThread; collectHandler is bound to
 * this activity and has its queued messages cleared in onDestroy. currentIndex marks the shown
 * question, and the analysis toggle, the uncollect action and goToNextQuestion all act on it; the
 * first two refuse to act while the flow is between pages. Touch dispatch watches for long swipes
 * past either end of the list and shows a tip, while still passing every event on.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.ui.ModelApplication;
import com.obdera.chinalawedu.ebook.exam.adapter.QuestionPagerAdapter;
import com.obdera.chinalawedu.ebook.exam.db.CollectRepository;
import com.obdera.chinalawedu.ebook.exam.entity.Question;
import com.obdera.chinalawedu.ebook.exam.view.ViewFlow;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 试题收藏列表
 * 
 */
public class ExamCollectActivity extends ExamFaqActivity {
	ViewFlow viewFlow;
	List<Question> collectedQuestions = new ArrayList<Question>();
	QuestionPagerAdapter adapter;
	private LinearLayout analysisLayout;
	private TextView  cancelCollectView;
	private Button backButton;
	private TextView titleView;

	private ProgressDialog loadingDialog;
	int currentIndex;
	private RelativeLayout mainLayout;
	ExamCollectActivity activity;
	private ModelApplication app;

	Handler collectHandler = new CollectHandler(this);

	/**
	 * Shows the progress dialog first, then starts the loading thread; dismissProgressDialog
	 * cancels the dialog.
	 */
	private void loadCollects() {
		showProgressDialog();
		startLoadThread();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * An empty list gives an error tip, and a mid-scroll tap gives a hint tip. Otherwise, the
	 * current question's showAnalysis flag is flipped and the adapter redraws, so a second tap
	 * hides the analysis again.
	 */
	private void toggleAnalysis() {
		if (collectedQuestions == null || collectedQuestions.size() == 0) {
			TipHelper.showTip(activity, R.drawable.tips_error,
					R.string.exampager_exam8);
		} else {
			if (!isPageAligned()) {
				TipHelper.showTip(activity, R.drawable.tips_smile,
						R.string.exampager_exam1);
			} else {
				Question question = (Question) adapter.getItem(currentIndex);
				question.showAnalysis = !question.showAnalysis;
				adapter.notifyDataSetChanged();

			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			// Finishes with the same transition that onBackPressed uses.
			activity.finish();
			activity.overridePendingTransition(R.anim.activity_anim,
					R.anim.activity_right_in);
			break;
		case R.id.cancle_collect:
			cancelCollect();
			break;
		case R.id.analysis:
			toggleAnalysis();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	float downX;
	float downY;

	@SuppressLint("NewApi")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used, so the ViewFlow's own scrolling does not shift the
			// recorded press point.
			downX = ev.getRawX();
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// 在首题右滑或末题左滑超过半屏时给出提示
			int width = 0;
			if (Build.VERSION.SDK_INT >= 11) {
				Point point = new Point();
				try {
					getWindowManager().getDefaultDisplay().getRealSize(point);
					width = point.x / 2;
				} catch (NoSuchMethodError e) {
					e.printStackTrace();
					Logger.log("error", "it can't work");
				} 
			} else {
				DisplayMetrics display = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(display);
				width = display.widthPixels / 2;
			}
			// A rightward swipe on index 0 is an attempt to go before the first question.
			if (collectedQuestions != null
					&& !collectedQuestions.isEmpty()
					&& currentIndex == 0
					&& (ev.getRawX() - downX) > width
					&& Math.abs(ev.getRawY() - downY) < 30) {
				TipHelper.showTip(activity, R.drawable.tips_smile,
						R.string.exam_now_first);
			}
			// A leftward swipe on the last index is an attempt to go past the end.
			if (collectedQuestions != null
					&& !collectedQuestions.isEmpty()
					&& currentIndex == collectedQuestions.size() - 1
					&& (downX - ev.getRawX()) > width
					&& Math.abs(ev.getRawY() - downY) < 30) {
				TipHelper.showTip(activity, R.drawable.tips_smile,
						R.string.exam_now_end);
			}
			break;
		default:
			break;
		}
		// The event is always forwarded, so the tips never block normal paging.
		return super.dispatchTouchEvent(ev);
	}

	private void startLoadThread() {
		new CollectLoadThread(this).start();
	}

	/**
	 * Deletes the collection row for the current question and user, then drops the question from
	 * the list. Removing from a later index steps back one, so removing index 2 of 3 selects index
	 * 1. At index 0, the adapter refreshes in place so the following question takes position 0,
	 * and if nothing remains the flow is hidden and a warning tip is shown.
	 */
	private void cancelCollect() {
		if (collectedQuestions == null || collectedQuestions.size() == 0) {
			TipHelper.showTip(activity, R.drawable.tips_smile,
					R.string.exam_no_item);
		} else {
			if (!isPageAligned()) {
				TipHelper.showTip(activity, R.drawable.tips_smile,
						R.string.exampager_exam1);
			} else {
				Question question = collectedQuestions.get(currentIndex);
				new CollectRepository(this).deleteCollect(
						question.questionId, PageExtra.getUserId());
				question.collected = false;
				TipHelper.showTip(activity, R.drawable.icon_cancel_collect,
						R.string.exampager_exam2);
				collectedQuestions.remove(question);
				if (currentIndex > 0) {
					currentIndex = currentIndex - 1;
					viewFlow.setSelection(currentIndex);
				} else {
					adapter.notifyDataSetChanged();
					if (collectedQuestions.isEmpty()) {
						viewFlow.setVisibility(View.INVISIBLE);
						TipHelper.showTip(activity,
								R.drawable.tips_warning,
								R.string.exampager_exam3);
					}
				}
			}

		}
	}

	private void showProgressDialog() {
		loadingDialog = new ProgressDialog(new ContextThemeWrapper(context,
				android.R.style.Theme_Holo_Light_Dialog));
		loadingDialog.setMessage("正在加载收藏题目信息...");
		loadingDialog.show();
	}

	/**
	 * The null check lets this run even when no dialog was ever shown.
	 */
	final void dismissProgressDialog() {
		if (loadingDialog != null)
			loadingDialog.cancel();
	}

	private int viewWidth;

	/**
	 * True only when the flow rests exactly on a page boundary. With viewWidth 1080, scrollX 2160
	 * passes, while 1500, a swipe still in progress, fails.
	 */
	private boolean isPageAligned() {
		return viewFlow.getScrollX() % viewWidth == 0;
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_exam_collect);
	}

	@Override
	protected void initData() {
		app = (ModelApplication) this.getApplication();
		activity = this;
		AppSettings.getInstance().setRefreshFlag(false);
		// The screen width is read once here, and isPageAligned divides by it, so every page is
		// taken to span the full display width.
		viewWidth = getWindowManager().getDefaultDisplay().getWidth();
	}

	@Override
	protected void initViews() {
		viewFlow = (ViewFlow) findViewById(R.id.viewFlipper);
		analysisLayout = (LinearLayout) findViewById(R.id.analysis);

		cancelCollectView = (TextView) findViewById(R.id.cancle_collect);
		backButton = (Button) findViewById(R.id.head_left);
		titleView = (TextView) findViewById(R.id.head_title);
		titleView.setText("试题收藏");
		mainLayout = (RelativeLayout) findViewById(R.id.exam_collect_main);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initListeners() {
		analysisLayout.setOnClickListener(this);
		cancelCollectView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		viewFlow.setOnViewSwitchListener(new ViewSwitchListener(this));
	}

	@Override
	protected void startLoading() {
		loadCollects();
	}

	@Override
	public void onBackPressed() {
		// An open ask overlay is closed first, so only a second back press leaves the activity.
		if (askView != null && askView.getParent() != null) {
			contentFrame.removeView(askView);
			askView = null;
		} else {
			super.onBackPressed();
			activity.overridePendingTransition(R.anim.activity_anim,
					R.anim.activity_right_in);
		}
	}

	/**
	 * Does nothing on the last question, so showNext is never called past the end of the list.
	 */
	public void goToNextQuestion() {
		if (currentIndex != collectedQuestions.size() - 1) {
			viewFlow.showNext();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null drops every queued message and callback, so none reaches the handler after
		// the activity is gone.
		collectHandler.removeCallbacksAndMessages(null);
	}
}
