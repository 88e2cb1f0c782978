/*
 * Base activity for asking a question about the exam question currently on screen; subclasses
 * supply bookId, exam and contentFrame. checkPurchaseAndAsk is the entry point: it checks that the
 * book is bought, then overlays the ask view on contentFrame with any saved Faq text for that
 * question and opens the keyboard. Click listeners, a submit thread and a message handler are
 * built with this activity and call back through the package-private ask* methods. Those callbacks
 * show the discard dialog, submit the text behind a loading dialog and show a success tip. The
 * sending and textChanged flags are shared between these steps.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.widget.LoadingDialog;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.ui.AppBaseActivity;
import com.obdera.chinalawedu.ebook.app.ui.ReadBuyActivity;
import com.obdera.chinalawedu.ebook.exam.service.ExamAskController;
import com.obdera.chinalawedu.ebook.exam.entity.Question;
import com.obdera.chinalawedu.ebook.faq.entity.Faq;
import com.obdera.chinalawedu.ebook.faq.service.FaqController;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.lib.util.DateUtils;

import java.util.Date;

/**
 * 做题时的提问页面
 */
public class ExamFaqActivity extends AppBaseActivity {

	/**
	 * Static, so the 500 ms double-click window is shared by every instance of this activity and
	 * its subclasses.
	 */
	private static long lastClickTime;

	/************* 上下文语句所需的 **************/
	public String bookId;
	public String chapterName;
	public String chapterId = null;
	public String sectionName = null;
	public String sectionId = null;
	public Question exam = null;// 当前考试题目

	/**
	 * Only decides which toast appears when the book is not purchased: buy prompt plus
	 * ReadBuyActivity if false, book_is_burn message if true.
	 */
	protected boolean bookBurned = false;

	/************* 公共界面 **************/
	public LinearLayout askView;// 提问的界面
	/**
	 * Must be set before showAskView or showDialogView run, since both add their views to it.
	 */
	public FrameLayout contentFrame;// 最外面的layout，即放其他所有layout的layout
	private LinearLayout dialogView;

	Animation showAnim;
	Animation hideAnim;

	/************* 提问界面所需的 **************/
	EditText askEdit;// 提问的输入框
	private TextWatcher textWatcher;
	private TextView inbookText;
	private TextView typeText;
	/**
	 * Must be non-null when submitQuestion runs; an empty string is treated as no question.
	 */
	String questionText;

	/************* 数据库所需的 **************/
	ExamAskController examController;

	FaqController faqController;
	Faq faq;
	String faqDate;
	boolean hasFaq;
	/**
	 * Reset to false on every showAskView; only AskTextWatcher sets it, and only when a saved Faq
	 * exists.
	 */
	boolean textChanged;

	/************** 处理不同线程之间的交互 ***************/
	public Handler handler = new MessageHandler(this);

	/**
	 * Created lazily on first send and reused afterwards.
	 */
	private LoadingDialog loadingDialog;
	private TextView cancelText;
	private TextView sureText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideAnim = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
		showAnim = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
	}

	/**
	 * 判断用户是否购买并显示提问对话框
	 */
	public void checkPurchaseAndAsk() {
		// Controllers and watcher are rebuilt on each call, but the watcher is attached only when
		// askView is freshly inflated.
		examController = new ExamAskController(ExamFaqActivity.this);
		faqController = new FaqController(this);
		textWatcher = new AskTextWatcher();
		if (new ShelfBookChecker(context).isBookPurchased(PageExtra.getUserId(), bookId)) {
			showAskView();
		} else {
			if (!bookBurned) {
				Toast.makeText(context, R.string.please_buy_book, Toast.LENGTH_SHORT).show();
				// 跳转到阅读器购买该书..
				Intent intent = new Intent(ExamFaqActivity.this, ReadBuyActivity.class);
				intent.putExtra("bookid", bookId);
				startActivity(intent);
			} else {
				Toast.makeText(context, R.string.book_is_burn, Toast.LENGTH_SHORT).show();
			}

		}
	}

	private void showAskView() {
		// exam must already be set here; it is dereferenced before the later null check.
		faq = faqController.getFaqByQuestionId(exam.questionId);
		hasFaq = (faq != null);
		if (hasFaq) {
			// The saved Faq's time is overwritten with the current formatted date, and faqDate
			// keeps that value.
			faq.setTime(DateUtils.formatDate(new Date()));
			faqDate = faq.getTime();
		} else {
			faqDate = null;
		}
		// A new askView is inflated only after removeAskView has cleared it; otherwise the
		// existing view is detached first, because addView fails on a view that already has a
		// parent.
		if (askView == null) {
			askView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_ask, null);
			askView.findViewById(R.id.cancel_ask).setOnClickListener(clickListener);
			askView.findViewById(R.id.send_ask).setOnClickListener(clickListener);
			askEdit = (EditText) askView.findViewById(R.id.content_ask);
			askEdit.setOnClickListener(clickListener);
			inbookText = (TextView) askView.findViewById(R.id.content_inbook);
			inbookText.setOnClickListener(clickListener);
			typeText = (TextView) askView.findViewById(R.id.faq_type_content);
			typeText.setText(R.string.to_exam);
			if (exam != null) {
				// Question content may start with literal "null" text, which is stripped before
				// the HTML is rendered.
				inbookText.setText(Html.fromHtml(stripNullPrefix(exam.content)));
			} else {
				inbookText.setText("");
			}
			hasFaq = (faq != null);
			if (hasFaq) {
				askEdit.setText(faq.getContent());
			}
			// Attached after the saved text is filled in, so only the user's edits count.
			askEdit.addTextChangedListener(textWatcher);
		} else {
			if (askView.getParent() != null) {
				contentFrame.removeView(askView);
			}
		}
		// Cleared after any saved text is filled in, so a freshly shown view starts as unedited.
		textChanged = false;
		contentFrame.addView(askView);
		askEdit.requestFocus();
		// 显示键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(askEdit, InputMethodManager.SHOW_FORCED);
	}

	/** 移除弹出的对话框 */
	private void removeDialogView() {
		// The reference is cleared only when the dialog is attached, so the next showDialogView
		// inflates and wires a new one.
		if (dialogView.getParent() != null) {
			contentFrame.removeView(dialogView);
			dialogView = null;
		}
	}

	/** 提交问题 */
	private void submitQuestion() {
		// Non-empty text shows the loading dialog, starts the submit thread and closes the ask
		// view. Empty text shows a tip and clears sending so another send can be tried.
		if (!questionText.equals("")) {
			showLoadingDialog();
			new SubmitThread(ExamFaqActivity.this).start();// 在这里提交问题
			removeAskView();// 关闭提问界面
		}
		// 如果编辑框没有内容
		else {
			Toast.makeText(getApplicationContext(), R.string.exam_ask_question_tip, Toast.LENGTH_SHORT).show();
			sending = false;
		}
	}

	private void showLoadingDialog() {
		if (loadingDialog == null) {
			// These two subclasses get the non-fullscreen translucent theme, and every other
			// activity gets the fullscreen one. The choice is made once, when the dialog is first
			// created.
			if (this instanceof ExamDoQuesAct || this instanceof ExamShowQuesAct) {
				loadingDialog = new LoadingDialog(ExamFaqActivity.this, "发送中..",
						android.R.style.Theme_Translucent_NoTitleBar);
			} else {
				loadingDialog = new LoadingDialog(ExamFaqActivity.this, "发送中..",
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			}
		}
		loadingDialog.show();
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 显示发送成功的提示
	 */
	private void showSendSuccess() {
		TipHelper.showTip(getApplicationContext(), R.drawable.icon_send_success,
				R.string.exam_ask_question_commit_success);
	}

	/** 隐藏键盘 */
	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** 移除提问的对话框 */
	public void removeAskView() {
		// askView is nulled only if it was attached, which forces the next showAskView to inflate
		// a new view with fresh listeners and watcher.
		if (askView != null) {
			if (askView.getParent() != null) {
				contentFrame.removeView(askView);
				askView = null;
			}
		}
	}

	/** 显示确认提示框 */
	private void showDialogView() {
		if (dialogView == null) {
			dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_my_dialog, null);
			cancelText = (TextView) dialogView.findViewById(R.id.cancel_tv);
			sureText = (TextView) dialogView.findViewById(R.id.sure_tv);
			cancelText.setOnClickListener(dialogClickListener);
			sureText.setOnClickListener(dialogClickListener);
		} else {
			if (dialogView.getParent() != null) {
				contentFrame.removeView(dialogView);
			}
		}
		contentFrame.addView(dialogView);
	}

	/**** 判断是否重复点击 *****/
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// For example, clicks at 1000 ms and 1300 ms give 300 < 500, so the second is fast. A fast
		// click leaves lastClickTime at 1000, so a click at 1600 counts as normal and stores 1600.
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 翻到下一题；翻页做题的页面覆盖它 */
	public void goToNextQuestion() {
	}

	/* 供本包的监听器、线程调用 */
	void askSubmit() {
		submitQuestion();
	}

	void askShowSuccess() {
		showSendSuccess();
	}

	void askHideKeyboard(View v) {
		hideKeyboard(v);
	}

	void askShowDiscardDialog() {
		showDialogView();
	}

	void askHideDiscardDialog() {
		removeDialogView();
	}

	/**
	 * Both listeners are created at field initialisation and hold this activity, so they are
	 * shared by the ask view and the dialog view.
	 */
	View.OnClickListener clickListener = new ButtonClickListener(this);

	View.OnClickListener dialogClickListener = new DialogClickListener(this);

	/***** 提问文本框文字变化监听器 ****/
	private class AskTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Edits only matter when there is a saved Faq to compare against.
			if (hasFaq) {
				textChanged = true;
			}
		}
	}

	/***** 是否正在发送 ******/
	boolean sending = false;

	/** 去掉开头的 "null" */
	private String stripNullPrefix(String originalStr) {
		String returnStr = originalStr;
		// The loop removes every leading "null", so "nullnull<p>x" becomes "<p>x". The input must
		// be non-null.
		while (returnStr.startsWith("null")) {
			returnStr = returnStr.substring(4, returnStr.length());
		}
		return returnStr;
	}
}
