/*
 * Runs a practice session over a list of questions passed in through the launching Intent.
 * initData rebuilds that list from the local question store: ordinary questions are sorted and
 * placed first, questions that the collection repository ties to excluded ids are appended after
 * them, and a chapter number is then stamped on every item. One question is shown per page in a
 * ViewFlow, and currentIndex tracks the visible page. The static ExamAdapter.submitted flag,
 * cleared in initData, decides whether the exit, submit and finish dialogs appear. Answer-card
 * results return through onActivityResult and replace the pager adapter.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.exam.adapter.ExamAdapter;
import com.obdera.chinalawedu.ebook.exam.adapter.QuestionPagerAdapter;
import com.obdera.chinalawedu.ebook.exam.db.CollectRepository;
import com.obdera.chinalawedu.ebook.exam.db.ExamRecordDao;
import com.obdera.chinalawedu.ebook.exam.db.ExamStatDao;
import com.obdera.chinalawedu.ebook.exam.db.model.ExamQuestion;
import com.obdera.chinalawedu.ebook.exam.db.model.ExamStat;
import com.obdera.chinalawedu.ebook.exam.entity.Question;
import com.obdera.chinalawedu.ebook.exam.util.ExamTimer;
import com.obdera.chinalawedu.ebook.exam.view.ExamFinishDialog;
import com.obdera.chinalawedu.ebook.exam.view.ViewFlow;
import com.obdera.chinalawedu.ebook.view.dialog.DialogAnimation;
import com.obdera.chinalawedu.ebook.view.dialog.TipDialog;
import com.obdera.frame.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 做题
 *
 */
public class ExamDoQuesAct extends ExamFaqActivity {
    /**
     * Read for the elapsed seconds sent to the answer card and stopped in onDestroy; this class
     * never assigns it.
     */
    ExamTimer timer;
    QuestionPagerAdapter pagerAdapter;
    TextView timeTv, indexTv, questTypeTv, pageSumTv;
    private TextView analysisTv, askTv, commitPaperTv,
            errorRecordTv, answerCardTv;
    private ImageView titleButton;
    TipDialog tipDialog;
    ViewFlow viewFlow;
    /**
     * Position of the visible question in questions; goToNextQuestion and onActivityResult move it
     * together with viewFlow.
     */
    int currentIndex;
    /**
     * Display width in pixels, read once in initData; used as the page width by isAtPageBoundary
     * and as the swipe-threshold fallback.
     */
    private int screenWidth;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared against ACTION_UP in
     * dispatchTouchEvent.
     */
    float downX;
    float downY;
    /**
     * Replaced by buildQuestionList, so after initData it holds the rebuilt Question objects, not
     * the ones from the Intent.
     */
    List<Question> questions;
    /**
     * Refilled from scratch by collectWrongQuestions with the questions whose answer state is 4.
     */
    List<Question> wrongQuestions;
    String userId;
    /**
     * Created on the first showFinishDialog call and reused for the rest of the activity's life.
     */
    Dialog finishDialog;
    ExamRecordDao examStore;
    long startTime = 0;
    /**
     * loadData posts message 0 here; onDestroy removes every pending message and callback.
     */
    Handler handler = new ExamHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // An attached ask view takes the first back press, which only removes it; a later press
        // runs the default back behaviour.
        if (askView != null && askView.getParent() != null) {
            contentFrame.removeView(askView);
            askView = null;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        setContentView(R.layout.activity_exam_doques);
    }

    @Override
    protected void initData() {
        super.initData();
        examStore = new ExamRecordDao(this);
        // The flag is static and outlives earlier sessions, so it is reset before any dialog logic
        // reads it.
        ExamAdapter.submitted = false;
        // 获得相应的参数
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        Intent intent = getIntent();
        userId = AppSettings.getInstance().getUserId();
        // Unchecked cast of the "questions" extra; only its questionId values are used, in
        // buildQuestionList.
        questions = (List<Question>) intent.getExtras().get("questions");
        wrongQuestions = new ArrayList<Question>();

        questions = buildQuestionList(questions);
        fillQuestionInfos(questions);

        ExamOnlineFragment.keepCache = true;
        bookBurned = true;

    }

    /**
     * Runs fillQuestionInfo over every item, so afterwards the activity-level location fields hold
     * the last found question's values.
     */
    private void fillQuestionInfos(List<Question> questions) {
        for (Question q : questions) {
            fillQuestionInfo(q);
        }
    }

    /**
     * On null or empty input it returns a new empty list. Otherwise it clears the input list and
     * refills it with Question objects loaded from CollectRepository. Ids for which the repository
     * returns no question are dropped. The method returns the merged list with chapterIndex set on
     * each item.
     */
    private List<Question> buildQuestionList(List<Question> questions) {
        if (questions == null || questions.size() == 0) {
            questions = new ArrayList<Question>();
            return questions;
        }

        List<String> qids = new ArrayList<String>();
        for (Question item : questions) {
            qids.add(item.questionId);
        }

        CollectRepository repository = new CollectRepository(this);
        List<String> excludedQids = repository.getExcludedIds(qids);
        List<String> includedQids = repository.getIncludedIds(excludedQids);
        // Keeps only included ids that were also in the incoming list, so the repository cannot
        // add questions the caller did not pass.
        includedQids.retainAll(qids);

        qids.removeAll(excludedQids);
        // What is left are the main ids: for input ids A, B, C with B excluded and C included,
        // only A is loaded as a main question.
        qids.removeAll(includedQids);

        int mainCount = qids.size();
        ExamStatDao statDao = new ExamStatDao();

        questions.clear();
        // The loop counter becomes the Question index even when a lookup returns null, so indices
        // may have gaps where questions were skipped.
        for (int i = 0; i < mainCount; i++) {
            ExamQuestion item = repository.getQuestion(qids.get(i));
            if (item != null) {
                // The type label comes from the stat row for this type id and subject.
                ExamStat stat = statDao.getExamStat(item.getQuesTypeId() + "", item.getSubjectId());
                questions.add(new Question(item, repository, userId, i, stat
                        .getTypeName(), true));
            }
        }

        List<Question> includeQuestions = new ArrayList<Question>();
        int includeCount = includedQids.size();
        // Included questions continue the index after the main ones: with 3 main ids, the first
        // included question gets index 3.
        for (int i = mainCount; i < mainCount + includeCount; i++) {
            ExamQuestion item = repository.getQuestion(includedQids.get(i
                    - mainCount));
            if (item != null) {
                includeQuestions.add(new Question(item, repository, userId, i,
                        "阅读理解", true));
            }
        }

        // The merge sorts the main questions and sets sortIndex on every item; the included ones
        // stay after them.
        questions = mergeQuestionLists(questions, includeQuestions, repository);

        // refresh chapter index
        String lastChapterNo = "";
        int chapterIndex = 0;
        for (Question item : questions) {
            // A new chapter number starts whenever chapterNo differs from the previous item's. For
            // example, chapters X, X, Y, X give 1, 1, 2, 3, because a chapter that returns after a
            // break gets a new number.
            if (!lastChapterNo.equals(item.chapterNo)) {
                chapterIndex++;
                lastChapterNo = item.chapterNo;
            }
            item.chapterIndex = chapterIndex;
        }

        return questions;
    }

    /**
     * Sorts mainList in place with ExamQuestionComparator, assigns a sortIndex to every item, then
     * appends includeList unchanged in order. The returned list is mainList itself.
     */
    private static List<Question> mergeQuestionLists(List<Question> mainList, List<Question> includeList, CollectRepository repository) {
        Collections.sort(mainList, new ExamQuestionComparator());

        int mainCount = mainList.size();
        for (int i = 0; i < mainCount; i++) {
            // Main items get (i+1)*1000+i, so positions 0, 1 and 2 become 1000, 2001 and 3002.
            int position = (i + 1) * 1000 + i;
            mainList.get(i).sortIndex = position;
        }
        String lastChapterId = "";
        // Starts one below mainCount because the first included item always starts a chapter group
        // (lastChapterId begins empty), which raises the value to mainCount.
        int chapterIndex = mainCount - 1;
        int inChapterIndex = 1;
        int includeCount = includeList.size();
        for (int i = mainCount; i != mainCount + includeCount; i++) {
            Question item = includeList.get(i - mainCount);
            String chapterId = repository.getChapterId(item.questionId);
            if (!lastChapterId.equals(chapterId)) {
                inChapterIndex = 1;
                chapterIndex++;
            } else {
                inChapterIndex++;
            }
            // With 2 main items and two included items from the same chapter, i=2 gives
            // 3000+2+0.01=3002.01 and i=3 gives 4000+2+0.02=4002.02.
            double position = (i + 1) * 1000 + chapterIndex + inChapterIndex
                    * 0.01;
            item.sortIndex = position;
            lastChapterId = chapterId;
        }
        mainList.addAll(includeList);

        return mainList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that carry data are handled, and only the result code is checked; the
        // request code is ignored.
        if (data != null) {
            switch (resultCode) {
                // Code 12 jumps to the position chosen on the answer card, rebuilding the adapter
                // in mode 2 and opening viewFlow at that page.
                case 12:
                    int currentPosition = data.getIntExtra("position", 0);
                    currentIndex = currentPosition;
                    pagerAdapter = new QuestionPagerAdapter(this,
                            questions, 2);
                    viewFlow.setAdapter(pagerAdapter, currentPosition);
                    break;
                // Code 13 turns on analysis for every question and rebuilds the adapter from the
                // first page.
                case 13:
                    for (Question q : questions) {
                        q.showAnalysis = true;
                    }
                    pagerAdapter = new QuestionPagerAdapter(this,
                            questions, 2);
                    viewFlow.setAdapter(pagerAdapter);
                    currentIndex = 0;
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the stored ebook, chapter and section of a question for the current user and writes
     * them both to the inherited activity fields and to the question. If the lookup map is empty,
     * nothing changes and both keep their earlier values.
     */
    private void fillQuestionInfo(Question q) {
        Map<String, String> subjectInfo = examStore.getQuestionLocation(userId,
                q.questionId);
        if (!subjectInfo.isEmpty()) {
            bookId = subjectInfo.get("ebookID");
            sectionId = subjectInfo.get("sectionID");
            sectionName = subjectInfo.get("sectionName");
            chapterId = subjectInfo.get("chapterID");
            chapterName = subjectInfo.get("chapterName");
            q.ebookId = bookId;
            q.sectionId = sectionId;
            q.chapterId = chapterId;
            q.chapterName = chapterName;
            q.sectionName = sectionName;
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        viewFlow = (ViewFlow) findViewById(R.id.viewFlow);
        titleButton = (ImageView) findViewById(R.id.exam_title_button);
        questTypeTv = (TextView) findViewById(R.id.exam_title_questype);
        analysisTv = (TextView) findViewById(R.id.analysis_tv);
        askTv = (TextView) findViewById(R.id.ask_tv);
        commitPaperTv = (TextView) findViewById(R.id.commit_paper_tv);
        errorRecordTv = (TextView) findViewById(R.id.error_record_tv);
        // contentFrame is inherited; onBackPressed removes askView from it.
        contentFrame = (FrameLayout) findViewById(R.id.rootview);
        pageSumTv = (TextView) findViewById(R.id.exam_title_pagesum);
        indexTv = (TextView) findViewById(R.id.exam_title_index);
        answerCardTv = (TextView) findViewById(R.id.exam_title_answercard);
        timeTv = (TextView) findViewById(R.id.exam_title_time);
    }

    /**
     * Starting work is handed to the handler as message 0 instead of being done here.
     */
    @Override
    protected void loadData() {
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        askTv.setOnClickListener(this);
        analysisTv.setOnClickListener(this);
        commitPaperTv.setOnClickListener(this);
        errorRecordTv.setOnClickListener(this);
        answerCardTv.setOnClickListener(this);
        titleButton.setOnClickListener(this);
        // Page switches are reported to PageSwitchListener, which holds a reference to this
        // activity.
        viewFlow.setOnViewSwitchListener(new PageSwitchListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exam_title_button:
                // After submission the title button closes the screen at once; before it, the user
                // must confirm in a dialog.
                if (ExamAdapter.submitted) {
                    ExamDoQuesAct.this.finish();
                    return;
                } else {
                    tipDialog = TipDialog.getInstance(this);
                    tipDialog.withBackground(R.drawable.dialog_bg)
                            .setCancelableOnTouchOutside(false)
                            .withTitle("温馨提示")
                            .withTitleColor(Color.BLACK)
                            .withMessage("您还没有交卷，不继续做了？")
                            .withDividerColor("#50A0B8")
                            .withIcon(getResources().getDrawable(
                                    R.drawable.notify_dialog)).setCancelableOnTouchOutside(true).withDuration(500)
                            .withAnimation(DialogAnimation.SlideBottom).withLeftButtonText("继续做题")
                            .withRightButtonText("不做了")
                            .setLeftButtonClick(new ContinueListener(this))
                            .setRightButtonClick(new QuitListener(this)).show();

                }
                break;
            // The answer card opens only for a non-empty list. It is started with request code 1,
            // and its result comes back through onActivityResult.
            case R.id.exam_title_answercard:
                if (questions != null && !questions.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setClass(this, AnswerCardActivity.class);
                    intent.putExtra("questions", (ArrayList<Question>) questions);

                    // fromType is 2 once the paper is submitted and 1 before.
                    intent.putExtra("fromType", ExamAdapter.submitted ? 2 : 1);
                    intent.putExtra("isFromMyQues", true);
                    intent.putExtra("timeInSec", timer.getSeconds());
                    this.startActivityForResult(intent, 1);
                } else {
                    return;
                }
                break;
            case R.id.analysis_tv:
                toggleAnalysis();
                break;
            case R.id.error_record_tv:
                showErrorRecord();
                break;
            case R.id.ask_tv:
                // Asking uses the current question only when the pager has settled on a page; its
                // location is filled first so checkPurchaseAndAsk sees this question's book,
                // chapter and section.
                if (isAtPageBoundary()) {
                    exam = questions.get(currentIndex);
                    fillQuestionInfo(exam);
                    checkPurchaseAndAsk();
                } else {
                    TipHelper.show(ExamDoQuesAct.this,
                            R.drawable.tips_smile, R.string.exampager_exam1);
                    return;
                }
                break;
            case R.id.commit_paper_tv:
                submitPaper();
                break;
            default:
                break;
        }
        // The branches that return early skip this call; every other click, including unmatched
        // ids, reaches the parent handler.
        super.onClick(v);
    }

    /**
     * Shows the current question's stored wrong answers, each formatted as "answer(createTime)",
     * with a button that passes the question to MarkSolvedListener. It shows a toast when there
     * are no records, and a tip when the pager is between pages.
     */
    private void showErrorRecord() {
        if (isAtPageBoundary()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(this,
                            android.R.style.Theme_Holo_Light_Dialog));
            View view;
            Question item = questions.get(currentIndex);
            List<HashMap<String, String>> list = examStore.getErrorRecords(item.questionId,
                    userId);
            List<String> recordList = new ArrayList<String>();
            for (int i = 0, size = list.size(); i < size; i++) {
                Map<String, String> set = list.get(i);
                String recordItem = set.get("user_answer") + "("
                        + set.get("createTime") + ")";
                recordList.add(recordItem);
            }

            if (!recordList.isEmpty()) {
                view = View.inflate(this, R.layout.view_error_record, null);
                ListView lvError = (ListView) view
                        .findViewById(R.id.exam_lv_error_record);
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                        this, R.layout.item_exam_error_record, recordList);
                lvError.setAdapter(arrayAdapter);

                builder.setView(view);
                builder.setTitle("出错记录");
                builder.setNegativeButton("设为已解决", new MarkSolvedListener(
                        this, item));
                builder.setPositiveButton("取消", null);
                builder.create().show();
            } else {
                Toast.makeText(this, "没有出错记录", Toast.LENGTH_SHORT).show();
            }
        } else {
            TipHelper.show(ExamDoQuesAct.this,
                    R.drawable.tips_smile, R.string.exampager_exam1);
        }
    }

    /**
     * Watches every touch without consuming it: the event always continues to the parent dispatch,
     * so the ViewFlow still scrolls normally.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                int min_dis = 0;
                // The threshold is half the screen width. On a 1080-pixel-wide screen it is 540,
                // so a swipe from x=100 to x=700 (600 pixels) counts.
                if (Build.VERSION.SDK_INT >= 11) {
                    Point outSize = new Point();
                    try {
                        getWindowManager().getDefaultDisplay().getRealSize(
                                outSize);
                        min_dis = outSize.x / 2;
                    } catch (NoSuchMethodError e) {
                        e.printStackTrace();
                        Logger.log("error", "it can't work"); // 不支持这种方法
                        min_dis = screenWidth / 2;
                    }

                } else {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    min_dis = dm.widthPixels / 2;
                }
                if (questions != null && !questions.isEmpty()) {
                    // A long horizontal swipe toward earlier pages on the first question shows a
                    // tip; vertical drift must stay under 30 pixels.
                    if (currentIndex == 0 && ev.getRawX() - downX > min_dis
                            && Math.abs(ev.getRawY() - downY) < 30) {
                        TipHelper.show(ExamDoQuesAct.this,
                                R.drawable.tips_smile, R.string.exam_now_first);
                    }
                    // The matching swipe toward later pages on the last question shows a tip and
                    // then the finish dialog.
                    if (currentIndex == questions.size() - 1
                            && downX - ev.getRawX() > min_dis
                            && Math.abs(ev.getRawY() - downY) < 30) {
                        TipHelper.show(ExamDoQuesAct.this,
                                R.drawable.tips_smile, R.string.exam_now_end);
                        showFinishDialog();
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Flips analysis for the visible question only, then redraws the pager through
     * notifyDataSetChanged.
     */
    private void toggleAnalysis() {
        if (questions == null || questions.size() == 0) {
            TipHelper.show(this, R.drawable.tips_error, R.string.exam_no_item);
            return;
        }
        if (isAtPageBoundary()) {
            Question ques = questions.get(currentIndex);
            ques.showAnalysis = !ques.showAnalysis;
            pagerAdapter.notifyDataSetChanged();
        } else {
            TipHelper.show(ExamDoQuesAct.this, R.drawable.tips_smile,
                    R.string.exampager_exam1);
        }
    }

    /**
     * True when the scroll offset is an exact multiple of the page width, meaning no page is
     * mid-scroll. With a width of 1080, an offset of 2160 passes and 2000 does not.
     */
    private boolean isAtPageBoundary() {
        return (viewFlow.getScrollX() % screenWidth) == 0;
    }

    /**
     * On the last question it opens the finish dialog instead of advancing, so currentIndex never
     * goes past the end.
     */
    public void goToNextQuestion() {
        if (currentIndex == questions.size() - 1) {
            showFinishDialog();
        } else {
            currentIndex++;
            viewFlow.showNext();
        }
    }

    /**
     * Does nothing after submission. The dialog is built once, with FinishPaperListener, and shown
     * again on later calls.
     */
    private void showFinishDialog() {
        if (!ExamAdapter.submitted) {
            if (finishDialog == null) {
                finishDialog = ExamFinishDialog.create(ExamDoQuesAct.this,
                        new ExamFinishDialog.Builder()
                                .setOnFinishListener(new FinishPaperListener(
                                        ExamDoQuesAct.this)));
                finishDialog.setCanceledOnTouchOutside(true);
            }
            finishDialog.show();
        }
    }

    /**
     * An empty list is ignored silently, and a second submission only shows a toast; otherwise the
     * user confirms in a dialog.
     */
    final void submitPaper() {
        if (questions == null || questions.size() == 0) {
            return;
        }
        if (ExamAdapter.submitted) {
            Toast.makeText(this, "您已经交过卷了!", Toast.LENGTH_SHORT).show();
        } else {
            showCommitDialog();
        }
    }

    /**
     * Uses the shared TipDialog instance; the right button confirms through ConfirmCommitListener
     * and the left button cancels.
     */
    private void showCommitDialog() {
        tipDialog = TipDialog.getInstance(this);
        tipDialog.withBackground(R.drawable.dialog_bg).withTitle("温馨提示")
                .withTitleColor(Color.BLACK).withMessage("是否交卷").withDividerColor("#50A0B8")
                .withIcon(getResources().getDrawable(R.drawable.notify_dialog))
                .setCancelableOnTouchOutside(true).withDuration(500).withAnimation(DialogAnimation.SlideBottom).withLeftButtonText("否")
                .withRightButtonText("是").setLeftButtonClick(new CancelCommitListener(this))
                .setRightButtonClick(new ConfirmCommitListener(this)).show();
    }

    /**
     * Clearing first means repeated calls rebuild the list instead of adding the same question
     * twice.
     */
    final void collectWrongQuestions() {
        wrongQuestions.clear();
        for (Question question : questions) {
            if (question.getAnswerState() == 4) {//4 代表错误
                // Each wrong question gets its own ebook, chapter and section.
                fillQuestionInfo(question);
                question.synced = false;
                wrongQuestions.add(question);
            }
        }
    }

    /**
     * Clears both the field and the static TipDialog.instance so that no static reference remains
     * to a dialog built for this activity; pending handler work is dropped after the parent
     * teardown.
     */
    @Override
    protected void onDestroy() {
        timer.stop();
        tipDialog = null;
        TipDialog.instance = null;
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
