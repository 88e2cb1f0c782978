/*
 * Shows one saved question taken from the intent extras, with the user's earlier answer marked,
 * and lets the user toggle the analysis, ask about it, delete it, move it to the recycle list or
 * restore it. The overridden setup hooks each call their base version first: readArguments loads
 * the question and its modes, findViews and fillViews build the screen, and bindListeners routes
 * clicks to onClick. showType picks the mode. With 0 the restore button is hidden and the plain
 * delete overlay is used, and with 1 the button is shown and the overlay adds a recycle choice.
 * Actions that need the question's book, chapter and section call loadQuestionLocation first.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.exam.adapter.ExamAdapter;
import com.obdera.chinalawedu.ebook.exam.manager.ExamManager;
import com.obdera.chinalawedu.ebook.exam.db.ExamRecordDao;
import com.obdera.chinalawedu.ebook.exam.entity.Question;
import com.obdera.chinalawedu.ebook.exam.model.view.LoadingView;
import com.obdera.chinalawedu.ebook.exam.view.ExamListView;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 题目详情
 */
public class ExamShowQuesAct extends ExamFaqActivity implements
		View.OnClickListener {
	/**
	 * Current user id from AppSettings; it keys both the location lookup and the recycle move.
	 */
	String userId;
	private ExamListView listView;
	private TextView examTypeTv;
	private ImageView titleButton;
	private TextView questionTypeTv;
	private ImageView recoverButton;
	private TextView analysisTv;
	private TextView askTv;
	private TextView deleteTv;
	private TextView killTv;
	private TextView recycleTv;
	private TextView cancelTv;
    ExamRecordDao examRepository;
    ExamManager examManager;
    private FrameLayout loadingContainer;
    LoadingView loadingView;
	private View deleteView;
	/**
	 * Display mode from the extras; only 0 and 1 are handled, and a missing extra reads as 0.
	 */
	private int showType;
    /**
     * Passed unchanged to the database when the question is moved to the recycle list.
     */
    int quesType;
    /**
     * Same object as the base class's exam field, so changes made here, such as marking options or
     * filling ids, are seen there too.
     */
    Question ques;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void readArguments() {
		super.readArguments();
		examRepository = new ExamRecordDao(this);
		examManager = ExamManager.getInstance();
		userId = AppSettings.getInstance().getUserId();
		// The extras must carry questionBean, showType and quesType; getInt yields 0 for any
		// missing int key.
		Bundle bundle = getIntent().getExtras();
		ques = (Question) bundle.get("questionBean");
		exam = ques;
		showType = bundle.getInt("showType");
		quesType = bundle.getInt("quesType");
		bookBurned = true;
	}

	final void loadQuestionLocation() {
	     // Looks up where the question sits for this user; when the map is empty every field keeps
	     // its earlier value and the question's ids stay unchanged.
	     Map<String, String> ids = this.examRepository.getQuestionLocation(this.userId, this.ques.questionId);
	     if (!ids.isEmpty()) {
	       this.bookId = ids.get("ebookID");
	       this.sectionId = ids.get("sectionID");
	       this.sectionName = ids.get("sectionName");
	       this.chapterId = ids.get("chapterID");
	       this.chapterName = ids.get("chapterName");
	       this.ques.ebookId = this.bookId;
	       this.ques.sectionId = this.sectionId;
	       this.ques.chapterId = this.chapterId;
	     }
	     Logger.info("info", "ids is null? " + ids.isEmpty());
	     Logger.info("info", "ebookID is : " + this.bookId);
	     Logger.info("info", "chapterID is : " + this.chapterId);
	     Logger.debug("info", "sectionID is : " + this.sectionId);
	}

	@Override
	protected void setupLayout() {
		super.setupLayout();
		setContentView(R.layout.activity_exam_showques);
	}

	@Override
	protected void findViews() {
		super.findViews();
		listView = (ExamListView) findViewById(R.id.exam_list_view);
		titleButton = (ImageView) findViewById(R.id.exam_title_button);
		questionTypeTv = (TextView) findViewById(R.id.exam_title_questype);
		recoverButton = (ImageView) findViewById(R.id.exam_title_recover);
		analysisTv = (TextView) findViewById(R.id.analysis_tv);
		askTv = (TextView) findViewById(R.id.ask_tv);
		deleteTv = (TextView) findViewById(R.id.delete_tv);
		contentFrame = (FrameLayout) findViewById(R.id.rootview);
		examTypeTv = (TextView) findViewById(R.id.exam_type);
		// The exam type label is always hidden on this screen.
		examTypeTv.setVisibility(View.GONE);
		loadingContainer = (FrameLayout) findViewById(R.id.zb_container);
		// The deleting indicator is built once, added to its container and hidden until a recycle
		// move starts.
		loadingView=new LoadingView(context);
		 loadingView.setText(getResources().getString(R.string.exam_deleting));
		 loadingContainer.addView(loadingView.getView());
		 loadingView.hide();
	}

	@Override
	protected void fillViews() {
		super.fillViews();
		// Without a question the screen stays empty and nothing below runs.
		if (ques == null) {
			return;
		}
		// This is a class-wide flag on ExamAdapter, so it applies to every adapter that reads it,
		// not only this list.
		ExamAdapter.editMode = true;// 编辑模式设为true
		List<Integer> needed = null;
		// A null or empty answer marks nothing, and the literal text null becomes an empty string
		// and so an empty list. An answer of AC gives indexes 0 and 2, which select the first and
		// third options.
		if (ques.userAnswer != null && !"".equals(ques.userAnswer)) {
			needed = answerToIndexes("null".equals(ques.userAnswer) ? "" : ques.userAnswer);
		}
		if (needed != null) {
			for (Integer index : needed) {
				ques.options.get(index).selected = true;
			}
		}
		// Index 0 and count 1 make the question number print as 1, and edit is false for the
		// adapter.
		listView.showQuestion(this, ques, 0, 1, false);
		listView.setSelector(R.drawable.list_null);
		// Any other showType leaves the restore button as the layout defines it.
		if (showType == 0) {
			recoverButton.setVisibility(View.GONE);
		} else if (showType == 1) {
			recoverButton.setVisibility(View.VISIBLE);
		}
		questionTypeTv.setText(ques.quesTypeName);
	}

	/**
	 * 把答案字母转换成选项下标
	 */
	private List<Integer> answerToIndexes(String str) {
		// Lowercases, then maps every character on its own; the single-character branch gives the
		// same result as the loop. For BD the result is 1 and 3; a null input returns null.
		if (str != null) {
			str = str.toLowerCase();
			List<Integer> list = new ArrayList<Integer>();
			if (str.length() == 1) {
				list.add(answerToIndex(str));
			} else {
				int len = str.length();
				for (int i = 0; i < len; i++) {
					list.add(answerToIndex(str.charAt(i) + ""));
				}
			}
			return list;
		}
		return null;
	}

	/**
	 * Letters a to d map to 0 to 3, y maps to 0 and n to 1; any other text, including an empty
	 * string, maps to 0.
	 */
	private int answerToIndex(String ans) {
		int index = 0;
		if ("a".equals(ans)) {
			index = 0;
		} else if ("b".equals(ans)) {
			index = 1;
		} else if ("c".equals(ans)) {
			index = 2;
		} else if ("d".equals(ans)) {
			index = 3;
		} else if ("y".equals(ans)) {
			index = 0;
		} else if ("n".equals(ans)) {
			index = 1;
		}
		return index;
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		titleButton.setOnClickListener(this);
		recoverButton.setOnClickListener(this);
		analysisTv.setOnClickListener(this);
		askTv.setOnClickListener(this);
		deleteTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.exam_title_button:
			// The title button ends the screen with RESULT_CANCELED and hands back the intent it
			// was started with.
			setResult(Activity.RESULT_CANCELED, getIntent());
			finish();
			break;
		case R.id.exam_title_recover:// 还原
			// loadQuestionLocation runs first so bookId holds the looked-up value before it is copied.
			// The delete overlay is closed before the restore dialog opens.
			loadQuestionLocation();
			 this.ques.ebookId = this.bookId;
			hideDeleteView();
			showRestoreDialog();
			break;
		case R.id.analysis_tv:
			// The whole question is redrawn so the list shows or hides its analysis footer from
			// the new flag.
			ques.showAnalysis = !ques.showAnalysis;
			listView.showQuestion(this, ques, 0, 1, false);
			break;
		case R.id.delete_tv:// 删除
			showDeleteView();
			break;
		case R.id.ask_tv:
			// The location is loaded so the ask flow in the base class works with current book,
			// chapter and section ids.
			loadQuestionLocation();
			checkPurchaseAndAsk();
			break;
		case R.id.exam_kill:// 确认删除
			// Closing the overlay first means the confirm dialog opens over the plain question.
			hideDeleteView();
			showDeleteDialog();
			break;
		case R.id.exam_recycle:// 删除加到回收站
			// The question goes into the manager's recycled list before the database move starts.
			// recycleHandler gets the result, and the overlay closes without waiting for it.
			loadingView.show();
			loadQuestionLocation();
			 this.ques.ebookId = this.bookId;
			examManager.recycledQuestions.add(ques);
			examRepository.moveToRecycle( recycleHandler, quesType, userId, ques);
			hideDeleteView();
			break;
		case R.id.exam_cancel:
			hideDeleteView();//取消删除
			break;
		default:
			break;
		}
	}
	//还原确认
	private void showRestoreDialog() {
	    // Not cancelable, so only the two buttons close it; each listener gets this activity to
	    // act on.
	    AlertDialog.Builder builder= new AlertDialog.Builder(new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light_Dialog));
	    builder.setTitle("温馨提示");
	    builder.setMessage("是否还原,加入到练习中?");
	    builder.setCancelable(false);
	    builder.setNegativeButton("否", new RecoverCancelListener(this));
		builder.setPositiveButton("是", new RecoverConfirmListener(this));
		builder.create().show();
	}
	//确认删除
	private void showDeleteDialog() {
		AlertDialog.Builder builder= new AlertDialog.Builder(new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light_Dialog));
		builder.setTitle("温馨提示");
		builder.setMessage("是否确定删除题目?");
		builder.setCancelable(false);
		builder.setNegativeButton("否", new DeleteCancelListener(this));
		builder.setPositiveButton("是", new DeleteConfirmListener(this));
		builder.create().show();
	}
	/**
	 * Inflates and shows the overlay only when none is open. hideDeleteView clears deleteView, so
	 * each opening inflates a fresh layout.
	 */
	private void showDeleteView() {
		if (deleteView == null) {
			if(showType==0){
			deleteView = View.inflate(this, R.layout.view_delete, null);
			}else if(showType==1){
				deleteView = View.inflate(this, R.layout.view_delete_recycle, null);
			}
			// Both overlay layouts must contain the kill and cancel views; only the recycle view
			// may be absent, hence its null check.
			killTv = (TextView) deleteView.findViewById(R.id.exam_kill);
			killTv.setOnClickListener(this);
			recycleTv = (TextView) deleteView.findViewById(R.id.exam_recycle);
			if(recycleTv!=null)
				recycleTv.setOnClickListener(this);
			cancelTv = (TextView) deleteView.findViewById(R.id.exam_cancel);
			cancelTv.setOnClickListener(this);
			contentFrame.addView(deleteView);
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves the screen only when neither the ask view nor the delete overlay is open;
		// otherwise it closes both and stays.
		if (askView == null && deleteView == null) {
			setResult(Activity.RESULT_CANCELED, getIntent());
			finish();
		} else {
			removeAskView();
			hideDeleteView();
		}
	}
	
	private void hideDeleteView() {
		contentFrame.removeView(deleteView);
		// A null deleteView tells onBackPressed and showDeleteView that no overlay is open.
		deleteView = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping queued messages keeps a late recycle result from reaching this activity after
		// it is destroyed.
		recycleHandler.removeCallbacksAndMessages(null);
	}
	
    /**
     * Created as a field, so it exists before onCreate and before any recycle move can post to it.
     */
    Handler recycleHandler = new RecycleResultHandler(this);
}
