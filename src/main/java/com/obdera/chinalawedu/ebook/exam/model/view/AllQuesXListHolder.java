/*
 * Lists questions for a user and query, and lets the caller filter them to all, done or not-done
 * questions. Callers set uid, queryId, queryType and showType before loadData, which hands them to
 * ExamModel; the reply arrives in onQuestionsLoaded. That method keeps the full list, splits it
 * against the done records in ExamRecordDao, and shows the subset chosen by quesType. filterByType
 * later switches between the three cached lists without loading again.
 */
package com.obdera.chinalawedu.ebook.exam.model.view;

import android.content.Context;
import android.util.AttributeSet;

import com.obdera.chinalawedu.ebook.exam.adapter.QuestionAdapter;
import com.obdera.chinalawedu.ebook.exam.db.ExamRecordDao;
import com.obdera.chinalawedu.ebook.exam.entity.Question;
import com.obdera.chinalawedu.ebook.exam.model.data.ExamModel;
import com.obdera.chinalawedu.ebook.exam.model.data.ExamQuesModel;
import com.obdera.chinalawedu.ebook.exam.model.data.ExamResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 适用于公共模式下，所有试题，收藏，错题，只显示题
 *
 */
public class AllQuesXListHolder extends BaseExamXList implements ExamModel.QuestionCallback {
    private ExamModel model;
    private ExamQuesModel quesModel;
    private ExamRecordDao recordDao;
    private String uid;
    private String queryId;

    // quesType：0：全部题;1：已做;2：未做;
    private int queryType;
    private int quesType;
    private int showType;
    private QuestionAdapter questionAdapter;
    private List<Question> questions;
    /**
     * Reused across loads: splitByDone clears and refills these in place, so the adapter may hold
     * these same instances.
     */
    private List<Question> doneQuestions = new ArrayList<Question>();
    private List<Question> undoneQuestions = new ArrayList<Question>();

    public AllQuesXListHolder(Context context) {
        super(context);
        initModels();
    }

    public AllQuesXListHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initModels();
    }

    public AllQuesXListHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initModels();
    }

    private void initModels() {
        model = new ExamModel();
        model.setQuestionCallback(this);

        quesModel = new ExamQuesModel(context);
        recordDao = new ExamRecordDao(context);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setQueryID(String queryId) {
        this.queryId = queryId;
    }

    public void setQueryType(int queryType) {
        this.queryType = queryType;
    }

    /**
     * Forwarded to the adapter only once it exists; before that, onQuestionsLoaded applies the
     * stored value when it creates the adapter.
     */
    public void setShowType(int showType) {
        this.showType = showType;
        if (questionAdapter != null) {
            questionAdapter.setShowType(showType);
        }
    }

    public void setQuesType(int quesType) {
        this.quesType = quesType;
        if (questionAdapter != null) {
            questionAdapter.setQuesType(quesType);
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        model.loadQuestions(uid, queryId, queryType, showType, 0, quesModel);
    }

    //请求试题Question列表返回
    @Override
    public void onQuestionsLoaded(ExamResult<List<Question>> result) {
        // 此处保存全部试题
        questions = result.getData("exam_quess");
        splitByDone(questions);
        // A quesType outside 0 to 2 leaves this null, and that null is what the adapter receives.
        List<Question> questionToShow = null;
        switch (quesType) {
            // 0：全部题;1：已做;2：未做;
            case 0:
                questionToShow = questions;
                break;
            case 1:
                questionToShow = doneQuestions;
                break;
            case 2:
                questionToShow = undoneQuestions;
                break;
        }
        if (isAdapterNull()) {
            questionAdapter = new QuestionAdapter(context, questionToShow);
            questionAdapter.setQuesType(quesType);
            questionAdapter.setShowType(showType);
        } else {
            questionAdapter.setData(questionToShow);
        }
        setOrNotifyAdapter(questionAdapter);
        notifyRefreshComplete();
    }

    private void splitByDone(List<Question> questions) {
        // Cleared first so a repeat load does not add the same questions twice.
        doneQuestions.clear();
        undoneQuestions.clear();
        for (Question question : questions) {
            // Each question gets doneState 1 if a record exists for this uid, else 2; e.g. five
            // questions with two records give two done and three undone.
            if (recordDao.isDone(uid, question.questionId)) {
                question.doneState = 1;
                doneQuestions.add(question);
            } else {
                question.doneState = 2;
                undoneQuestions.add(question);
            }
        }
    }

    /**
     * Needs questionAdapter, which exists only after onQuestionsLoaded, and shows the lists from
     * the last load without querying again.
     */
    public void filterByType(int quesType) {
        this.quesType = quesType;
        switch (quesType) {
            // 0：全部题;1：已做;2：未做;
            case 0:
                questionAdapter.setData(questions);
                break;
            case 1:
                questionAdapter.setData(doneQuestions);
                break;
            case 2:
                questionAdapter.setData(undoneQuestions);
                break;
        }
        setOrNotifyAdapter(questionAdapter);
    }
}
