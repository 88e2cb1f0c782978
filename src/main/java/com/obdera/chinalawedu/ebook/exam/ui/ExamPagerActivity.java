/*
 * Runs a paged exam screen: QuestionLoader fetches the question list, which the ViewFlow then
 * shows one page per question while currentIndex tracks the page on screen. The bottom bar acts on
 * that question: collect it, toggle its analysis, ask about it, open the answer card, or submit
 * the paper. Collect and uncollect taps are queued in two pending lists and handed to
 * QuestionCollectService in onDestroy, while answers are saved only when sync is enabled. After
 * loading starts, a TimeReceiver feeds system time ticks to an ExamTimeListener, and onDestroy
 * unregisters it.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.ui.ModelApplication;
import com.obdera.chinalawedu.ebook.app.ui.ReadBuyActivity;
import com.obdera.chinalawedu.ebook.exam.adapter.ExamAdapter;
import com.obdera.chinalawedu.ebook.exam.adapter.QuestionPagerAdapter;
import com.obdera.chinalawedu.ebook.exam.db.ExamRecordDao;
import com.obdera.chinalawedu.ebook.exam.entity.Question;
import com.obdera.chinalawedu.ebook.exam.service.AnswerRecordService;
import com.obdera.chinalawedu.ebook.exam.service.ApiManager;
import com.obdera.chinalawedu.ebook.exam.service.DataManager;
import com.obdera.chinalawedu.ebook.exam.service.LoadResult;
import com.obdera.chinalawedu.ebook.exam.service.QuestionCollectService;
import com.obdera.chinalawedu.ebook.exam.service.QuestionLoader;
import com.obdera.chinalawedu.ebook.exam.util.ExamTimer;
import com.obdera.chinalawedu.ebook.exam.util.TimeReceiver;
import com.obdera.chinalawedu.ebook.exam.view.ExamFinishDialog;
import com.obdera.chinalawedu.ebook.exam.view.ViewFlow;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.view.dialog.DialogAnimation;
import com.obdera.chinalawedu.ebook.view.dialog.TipDialog;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 习题-答题页面
 */
@SuppressLint("NewApi")
public class ExamPagerActivity extends ExamFaqActivity implements QuestionCollectService.OnCollectListener, QuestionLoader.OnQuestionLoadListener {
    /**
     * Pager holding one page per question; its horizontal scroll offset is what isPageAligned
     * checks before any per-question action.
     */
    public ViewFlow viewFlow;
    TextView timeView, pageSumView, indexView, questionTypeView;
    QuestionPagerAdapter adapter;
    ExamPagerActivity pagerActivity;
    ExamTimer timerHelper;
    ProgressDialog progressDialog;
    /**
     * Null until onQuestionsLoaded, so click handlers test for null before indexing into it.
     */
    List<Question> questions;
    Dialog answerDialog;
    ImageView collectImage;
    TextView collectText;
    long startTime;
    /**
     * Question that collect toggling acts on; the ask button sets it from questions at
     * currentIndex.
     */
    Question currentQuestion;
    /**
     * Built in a field initializer, so it is bound to the thread that constructs the activity.
     * Only message 403 is handled: it swaps in a fresh adapter positioned at currentIndex and
     * starts the elapsed-time clock for the answer card.
     */
    public Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 403:
                    hideLoading();
                    adapter = new QuestionPagerAdapter(pagerActivity, questions, 2);
                    viewFlow.setAdapter(adapter, currentIndex);
                    startTime = System.currentTimeMillis();
                    break;
            }
        }
    };
    /**
     * Index into questions of the page shown; it is kept in step with the pager by hand in
     * goToNextQuestion and onActivityResult.
     */
    int currentIndex = 0;
    private TextView analysisView, askTextView, answerCardView, commitPaperView;
    private ImageView titleButton;
    private boolean initialized;
    private ModelApplication app;
    private TimeReceiver timeReceiver;
    private TimeReceiver.TimeListener listener;
    /**
     * Refreshed from AppSettings on every onResume; it gates saveAnswers.
     */
    private boolean syncEnabled;
    private ExamRecordDao collectDao;
    /**
     * Pending collect changes not yet synced; a question sits in at most one of the two lists,
     * because toggleCollect removes it from one before it could be added to the other.
     */
    private List<Question> collectedItems, uncollectedItems;
    private DataManager dataManager;
    private QuestionCollectService collectService;
    private QuestionLoader questionLoader;
    TipDialog messageDialog = null;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared against ACTION_UP to detect swipes
     * past the first or last question.
     */
    float downX, downY;
    private LinearLayout menuLayout, collectLayout, progressLayout;
    private TextView loadingText;
    private ImageView loadingImage;
    /**
     * Display width in pixels, used as the page width in isPageAligned.
     */
    private int screenWidth;
    private String userId = null;
    private String paperId = null;
    private String questionId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadIntentData() {
        pagerActivity = this;
        // Static flag shared with ExamAdapter; resetting it here means every newly opened paper
        // starts unsubmitted.
        ExamAdapter.submitted = false;
        screenWidth = ExamPagerActivity.this.getWindowManager().getDefaultDisplay().getWidth();
        AppSettings.getInstance().setExamOpened(true);
        app = (ModelApplication) getApplication();
        Intent intent = getIntent();


        userId = PageExtra.getUserId();
        // An empty user id becomes "0", so the loader, DAO and services always receive a non-empty
        // id.
        if (TextUtils.isEmpty(userId)) {
            userId = "0";
        }
        bookId = intent.getStringExtra("ebookID");
        paperId = intent.getStringExtra("paperID");
        questionId = intent.getStringExtra("questionID");
        chapterId = intent.getStringExtra("chapterID");
        sectionId = intent.getStringExtra("sectionID");
        chapterName = intent.getStringExtra("subjectName");
        sectionName = intent.getStringExtra("sectionName");
        collectDao = new ExamRecordDao(this);
        dataManager = new DataManager(this);
        collectService = new QuestionCollectService();
    }

    @Override
    protected void onDestroy() {
        // timeReceiver and listener are created only in loadQuestionsAndStartClock, reached
        // through setupTimeWatch. Teardown assumes that already ran.
        timeReceiver.removeListener(listener);
        unregisterReceiver(timeReceiver);
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        // Sends both pending lists in one call; taps that cancelled each other out were already
        // removed from the lists by toggleCollect.
        collectService.syncCollects(dataManager, userId, collectedItems, uncollectedItems);
        if (timerHelper != null) {
            timerHelper.stop();
        }
        if (messageDialog != null) {
            // Clears the static TipDialog instance, but only when this activity built a dialog.
            TipDialog.instance = null;
            messageDialog = null;
        }


    }


    /**
     * Only observes the gesture to show edge tips, then always passes the event on to super, so
     * the pager still receives every touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // The threshold is half the real display width, e.g. 540 px on a 1080 px display.
                // If getRealSize throws NoSuchMethodError, half the display width is used.
                int swipeThreshold = 0;
                //获得屏幕实际分辨率
                if (Build.VERSION.SDK_INT >= 11) {
                    Point point = new Point();
                    try {
                        getWindowManager().getDefaultDisplay().getRealSize(point);
                        swipeThreshold = point.x / 2;
                    } catch (NoSuchMethodError e) {
                        e.printStackTrace();
                        Logger.log("error", "it can't work");
                        swipeThreshold = screenWidth / 2;
                    }
                } else {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    swipeThreshold = dm.widthPixels / 2;
                }

                // A first-page tip needs a rightward drag wider than the threshold with under 30
                // px of vertical drift: on a 1080 px display, going from x=100 to x=700 is 600 >
                // 540. The mirrored leftward test on the last page also opens the finish dialog.
                if (questions != null && !questions.isEmpty() && (currentIndex == 0) && (ev.getRawX() - downX) > swipeThreshold && Math.abs(ev.getRawY() - downY) < 30) {
                    TipHelper.showTip(pagerActivity, R.drawable.tips_smile, R.string.exam_now_first);
                }
                if (questions != null && !questions.isEmpty() && (currentIndex == questions.size() - 1) && (downX - ev.getRawX()) > swipeThreshold && Math.abs(ev.getRawY() - downY) < 30) {
                    TipHelper.showTip(pagerActivity, R.drawable.tips_smile, R.string.exam_now_end);
                    showFinishDialog();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Starts the question request first, then registers the time receiver for both manual time
     * changes and the per-minute tick broadcast.
     */
    private void loadQuestionsAndStartClock() {
        initQuestionLoader();
        timeReceiver = new TimeReceiver();
        listener = new ExamTimeListener(this);
        timeReceiver.addListener(listener);
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(timeReceiver, filter);

    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            // The collect branch delegates to collectIfPurchased, which tests alignment once more
            // itself.
            case R.id.collect://收藏
                // currentIndex is relied on only when the flow rests on a whole page, so actions
                // during a scroll are refused with a tip. While the questions load there is nothing
                // to act on.
                if (questions == null) {
                    return;
                } else if (isPageAligned()) {
                    collectIfPurchased();
                } else {
                    TipHelper.showTip(pagerActivity, R.drawable.tips_smile, R.string.exampager_exam1);
                    return;
                }
                break;
            case R.id.analysis_tv:
                toggleAnalysis();//题解
                break;
            case R.id.ask_tv:
                //试题问答
                if (questions == null) {
                    return;
                } else if (isPageAligned()) {
                    // Sets both the inherited exam field and currentQuestion before
                    // checkPurchaseAndAsk runs.
                    exam = currentQuestion = questions.get(currentIndex);
                    checkPurchaseAndAsk();

                } else {
                    TipHelper.showTip(pagerActivity, R.drawable.tips_smile, R.string.exampager_exam1);
                    return;
                }
                break;
            case R.id.commit_paper_tv://交卷
                submitPaper();
                break;
            case R.id.answer_card_tv:
                //答题卡
                if (questions != null && !questions.isEmpty()) {
                    // Reuses the launch intent, so its original extras such as ebookID and paperID
                    // travel to the answer card along with the added ones.
                    Intent intent = getIntent();
                    intent.setClass(this, AnswerCardActivity.class);
                    // The cast needs the list produced by the loader to be an ArrayList at
                    // runtime.
                    intent.putExtra("questions", (ArrayList<Question>) questions);
                    // fromType 2 tells the card the paper is already submitted, 1 that answering
                    // is still in progress.
                    intent.putExtra("fromType", ExamAdapter.submitted ? 2 : 1);
                    // Whole seconds since the adapter was installed, e.g. 125400 ms elapsed gives
                    // 125.
                    intent.putExtra("timeInSec", (System.currentTimeMillis() - startTime) / 1000);
                    startActivityForResult(intent, 1);
                } else {
                    return;
                }
                break;
            case R.id.exam_title_button:
                //点击退出按钮
                if (ExamAdapter.submitted) {
                    finish();
                    return;
                }
                messageDialog = TipDialog.getInstance(this);
                messageDialog.withBackground(R.drawable.dialog_bg).setCancelableOnTouchOutside(false).withTitle("温馨提示").withTitleColor(Color.BLACK).withMessage("您还没有交卷，不继续做了？").withDividerColor("#50A0B8").withIcon(getResources().getDrawable(R.drawable.notify_dialog)).setCancelableOnTouchOutside(true).withDuration(500).withAnimation(DialogAnimation.SlideBottom).withLeftButtonText("继续做题").withRightButtonText("不做了").setLeftButtonClick(new ContinueExamClickListener(this)).setRightButtonClick(new QuitExamClickListener(this)).show();
                break;
            default:
                break;
        }
        // Reached only by cases that end in break; the early returns above skip the base handler.
        super.onClick(v);
    }

    /**
     * 交卷提示框
     */
    final void submitPaper() {
        // Does nothing while no questions are loaded; a second submit only shows a toast.
        if (questions != null && questions.size() != 0) {
            if (ExamAdapter.submitted) {
                Toast.makeText(ExamPagerActivity.this, "您已经交过卷了!", Toast.LENGTH_SHORT).show();
            } else {
                showCommitDialog();
            }
        }
    }


    /**
     * 弹出是否交卷的提示框
     */
    private void showCommitDialog() {
        messageDialog = TipDialog.getInstance(this);
        messageDialog.withBackground(R.drawable.dialog_bg).withTitle("温馨提示").withTitleColor(Color.BLACK).withMessage("是否交卷?").withDividerColor("#50A0B8").withIcon(getResources().getDrawable(R.drawable.notify_dialog)).setCancelableOnTouchOutside(true).withDuration(500).withAnimation(DialogAnimation.SlideBottom).withLeftButtonText("否").withRightButtonText("是").setLeftButtonClick(new CancelCommitClickListener(this)).setRightButtonClick(new ConfirmCommitClickListener(this)).show();
    }

    final void saveAnswers() {
        // With sync off no answer records are written at all.
        if (syncEnabled) {
            AnswerRecordService recordService = new AnswerRecordService();
            recordService.saveRecords(dataManager, userId, bookId, chapterId, sectionId, chapterName, sectionName, questions);
        }
    }

    /**
     * 显示题解、隐藏题解
     */
    private void toggleAnalysis() {

        // With no questions it shows the no-item tip instead of touching the adapter.
        if (questions == null || questions.size() == 0) {
            TipHelper.showTip(pagerActivity, R.drawable.tips_error, R.string.exam_no_item);
        } else if (isPageAligned()) {
            Question question = questions.get(currentIndex);
            // Flips the flag on the model, and notifyDataSetChanged redraws the pages so the
            // analysis appears or disappears.
            question.showAnalysis = !question.showAnalysis;
            adapter.notifyDataSetChanged();
        } else {
            TipHelper.showTip(pagerActivity, R.drawable.tips_smile, R.string.exampager_exam1);
        }
    }


    /**
     * 初始化题目
     */
    private void initQuestionLoader() {
        app = (ModelApplication) getApplication();
        // Fresh pending lists are created here, so they exist only once loading has begun.
        collectedItems = new ArrayList<Question>();
        uncollectedItems = new ArrayList<Question>();
        // Missing source_type defaults to 0.
        int sourceType = getIntent().getIntExtra("source_type", 0);
        ApiManager apiManager = new ApiManager(this);
        questionLoader = new QuestionLoader(this, apiManager);
        questionLoader.setOnQuestionLoadListener(this);
        // Passes the current questions field, which is still null on the first call.
        questionLoader.loadQuestions(sourceType, userId, bookId, chapterId, sectionId, paperId, questionId, questions);
        // The spinner runs until hideLoading in the 403 handler; onNoQuestions closes the screen
        // without hiding it.
        showLoading();
    }


    /**
     * 翻到下一题，已是最后一题时弹出交卷框
     */
    public void goToNextQuestion() {
        // Needs questions to be loaded. On the last index it opens the finish dialog instead of
        // advancing.
        if (currentIndex != questions.size() - 1) {
            currentIndex++;
            viewFlow.showNext();
        } else {
            showFinishDialog();
        }
    }

    /**
     * 当前页是否已停在整页位置
     */
    private boolean isPageAligned() {
        // The pager rests on a page when its scroll offset is a whole multiple of the page width:
        // 2160 on a 1080 px screen is page 2, 1500 is mid-swipe.
        return viewFlow.getScrollX() % screenWidth == 0;
    }

    private void collectIfPurchased() {
        if (!isPageAligned()) {
            TipHelper.showTip(pagerActivity, R.drawable.tips_smile, R.string.exampager_exam1);
        } else if (new ShelfBookChecker(context).isBookPurchased(PageExtra.getUserId(), bookId)) {
            // The outcome comes back through the OnCollectListener callbacks toggleCollect and
            // onDuplicateQuestion.
            collectService.collect(dataManager, currentQuestion, userId, bookId, chapterId, sectionId, chapterName, sectionName);
        } else {
            Toast.makeText(context, R.string.please_buy_book, Toast.LENGTH_SHORT).show();
            Intent buyIntent = new Intent(this, ReadBuyActivity.class);
            buyIntent.putExtra("bookid", bookId);
            startActivity(buyIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that carry data are handled; the request code is ignored, and only result
        // codes 12 and 13 act.
        if (data != null) {
            switch (resultCode) {
                case 12:
                    //跳转到答题卡选中的题目
                    currentIndex = data.getIntExtra("position", 0);
                    adapter = new QuestionPagerAdapter(this, questions, 2);
                    viewFlow.setAdapter(adapter, currentIndex);
                    break;
                case 13:
                    // Result 13 reveals the analysis of every question and restarts at the first
                    // page, so currentIndex is reset to match the new adapter.
                    for (Question temp : questions) {
                        temp.showAnalysis = true;
                    }
                    adapter = new QuestionPagerAdapter(this, questions, 2);
                    viewFlow.setAdapter(adapter);
                    currentIndex = 0;
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Closes an open ask view first; otherwise Back acts like the exit button, including its
        // confirmation dialog.
        if (askView != null && askView.getParent() != null) {
            contentFrame.removeView(askView);
            askView = null;
        } else {
            titleButton.performClick();
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.acttivity_exampager);
    }

    @Override
    protected void initViews() {
        contentFrame = (FrameLayout) findViewById(R.id.rootview);
        viewFlow = (ViewFlow) findViewById(R.id.viewFlipper);

        menuLayout = (LinearLayout) findViewById(R.id.ll_menu_content);
        menuLayout.setTag(true);
        collectLayout = (LinearLayout) findViewById(R.id.collect);
        progressLayout = (LinearLayout) findViewById(R.id.exam_read_progress);
        loadingText = (TextView) findViewById(R.id.tv_loading_text);
        collectImage = (ImageView) collectLayout.findViewById(R.id.collect_img);
        collectText = (TextView) collectLayout.findViewById(R.id.collect_tv);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        analysisView = (TextView) findViewById(R.id.analysis_tv);
        askTextView = (TextView) findViewById(R.id.ask_tv);
        answerCardView = (TextView) findViewById(R.id.answer_card_tv);
        commitPaperView = (TextView) findViewById(R.id.commit_paper_tv);
        titleButton = (ImageView) findViewById(R.id.exam_title_button);
        timeView = (TextView) findViewById(R.id.exam_title_time);
        pageSumView = (TextView) findViewById(R.id.exam_title_pagesum);
        indexView = (TextView) findViewById(R.id.exam_title_index);
        questionTypeView = (TextView) findViewById(R.id.exam_title_questype);
        initialized = true;
    }

    @Override
    protected void bindListeners() {
        // Depends on collectService, which loadIntentData creates.
        collectService.setOnCollectListener(this);
        collectLayout.setOnClickListener(this);
        analysisView.setOnClickListener(this);
        askTextView.setOnClickListener(this);
        answerCardView.setOnClickListener(this);
        commitPaperView.setOnClickListener(this);
        titleButton.setOnClickListener(this);
        viewFlow.setOnViewSwitchListener(new QuestionSwitchListener(this));
    }

    @Override
    protected void setupTimeWatch() {
        loadQuestionsAndStartClock();
    }


    /**
     * 完成做题，交卷
     */
    private void showFinishDialog() {
        // After submission the dialog is not shown again; it is built once and reused on later
        // calls.
        if (!ExamAdapter.submitted) {
            if (answerDialog == null) {
                ExamFinishDialog.Builder builder = new ExamFinishDialog.Builder().setOnFinishListener(new FinishDialogListener(this));
                answerDialog = ExamFinishDialog.create(pagerActivity, builder);
                answerDialog.setCanceledOnTouchOutside(true);
            }
            answerDialog.show();
        }
    }


    private void showLoading() {
        progressLayout.setVisibility(View.VISIBLE);
        loadingText.setText("正在加载中...");
        // Spins around the image centre, one turn per second at constant speed, repeating until
        // hideLoading clears it.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
        loadingImage.startAnimation(rotateAnimation);
    }

    final void hideLoading() {
        progressLayout.setVisibility(View.GONE);
        loadingImage.clearAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        syncEnabled = AppSettings.getInstance().isSyncEnabled();
    }


    @Override
    public void onQuestionsLoaded(LoadResult result) {
        // Unchecked cast of the loader's "questions" entry; the 403 message then builds the
        // adapter on the handler's thread.
        questions = (List<Question>) result.get("questions");
        loadHandler.sendEmptyMessage(403);
    }

    @Override
    public void onNoQuestions() {
        // No questions means nothing to show, so the screen closes right after the tip.
        TipHelper.showTip(pagerActivity, R.drawable.tips_error, R.string.exam_no_item);
        finish();
    }


    @Override
    public void onDuplicateQuestion() {
        Toast.makeText(this, "这道题已经在我的习题中", Toast.LENGTH_LONG).show();
    }


    @Override
    public void toggleCollect() {
        // Example: a question that starts collected is tapped, so it joins uncollectedItems with
        // collected set to false. A second tap finds it in uncollectedItems, takes it out and sets
        // collected back to true, so nothing is synced.
        if (currentQuestion.collected && !uncollectedItems.contains(currentQuestion)) {
            currentQuestion.collected = false;
            collectText.setText(R.string.exam_collection);
            collectImage.setImageResource(R.drawable.icon_collection_normal);
            TipHelper.showTip(pagerActivity, R.drawable.icon_cancel_collect, R.string.exampager_exam2);
            //表示之前已经做过“添加”收藏的行为了
            if (collectedItems.contains(currentQuestion)) {
                collectedItems.remove(currentQuestion);
            } else {
                currentQuestion.chapterId = chapterId;
                currentQuestion.ebookId = bookId;
                currentQuestion.chapterName = chapterName;
                currentQuestion.sectionId = sectionId;
                currentQuestion.sectionName = sectionName;
                currentQuestion.synced = false;
                uncollectedItems.add(currentQuestion);
            }
        } else {
            // A collect is refused when the DAO already records this question for userId, so no
            // duplicate is queued, unless the record is only waiting to be uncollected.
            if (uncollectedItems.contains(currentQuestion) || !collectDao.isCollected(userId, currentQuestion.questionId)) {
                currentQuestion.collected = true;
                collectText.setText(R.string.exam_has_collected);
                collectImage.setImageResource(R.drawable.icon_collection);
                TipHelper.showTip(pagerActivity, R.drawable.icon_send_success, R.string.exampager_exam6);
                //表示之前已经做过“取消”收藏的行为了
                if (uncollectedItems.contains(currentQuestion)) {
                    uncollectedItems.remove(currentQuestion);
                } else {
                    currentQuestion.chapterId = chapterId;
                    currentQuestion.ebookId = bookId;
                    currentQuestion.chapterName = chapterName;
                    currentQuestion.sectionId = sectionId;
                    currentQuestion.sectionName = sectionName;
                    currentQuestion.synced = false;
                    collectedItems.add(currentQuestion);
                }
            } else {
                // Reached when the DAO already holds this question for the user and no uncollect
                // is pending.
                Toast.makeText(this, "这道题已经在我的习题中", Toast.LENGTH_LONG).show();
            }

        }
    }

}
