/*
 * Shows the exam book list for the class id kept in AppPreference, through one ExamModel that this
 * view registers with as book, paper and history callback. loadData reads the class id and asks
 * the model to load books through ExamBookModel. loadPaperData and loadHistoryData reuse that
 * class id with their own data models, so loadData must run first. When books arrive the adapter
 * is built once and later refreshed in place, and the base list is told the refresh is done.
 */
package com.obdera.chinalawedu.ebook.exam.model.view;

import android.content.Context;
import android.util.AttributeSet;

import com.obdera.chinalawedu.ebook.app.config.AppPreference;
import com.obdera.chinalawedu.ebook.exam.adapter.ExamBookAdapter;
import com.obdera.chinalawedu.ebook.exam.db.ExamRecordDao;
import com.obdera.chinalawedu.ebook.exam.entity.ExamBook;
import com.obdera.chinalawedu.ebook.exam.model.data.ExamBookModel;
import com.obdera.chinalawedu.ebook.exam.model.data.ExamHistoryModel;
import com.obdera.chinalawedu.ebook.exam.model.data.ExamModel;
import com.obdera.chinalawedu.ebook.exam.model.data.ExamPaperModel;
import com.obdera.chinalawedu.ebook.exam.model.data.ExamResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 适用于全部试卷等XListView
 *
 */
public class AllBookXListHolder extends BaseExamXList implements ExamModel.BookCallback,
        ExamModel.HistoryCallback, ExamModel.PaperCallback {

    private ExamModel model;
    private ExamBookModel bookModel;
    private ExamPaperModel paperModel;
    private ExamHistoryModel historyModel;
    private ExamBookAdapter bookAdapter;
    private ExamRecordDao bookDao;
    private String classId;

    public AllBookXListHolder(Context context) {
        super(context);
        initModels();
    }

    public AllBookXListHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initModels();
    }

    public AllBookXListHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initModels();
    }

    /**
     * All three callbacks point at this view; the data models are created separately and passed
     * into each load call.
     */
    private void initModels() {
        bookDao = new ExamRecordDao(context);
        model = new ExamModel();
        model.setBookCallback(this);

        bookModel = new ExamBookModel(context);
        model.setPaperCallback(this);

        paperModel = new ExamPaperModel(context);
        model.setHistoryCallback(this);

        historyModel = new ExamHistoryModel(context);
    }

    @Override
    public void loadData() {
        classId = AppPreference.getInstance().getClassId();
        model.loadBooks(classId, bookModel);
    }

    @Override
    public void loadPaperData(boolean paging) {
        model.loadPapers(classId, paperModel);
    }

    @Override
    public void loadHistoryData(boolean paging) {
        model.loadHistory(classId, historyModel);
    }

    // 书加载完后一起加载的试卷
    public ExamPaperModel getPaperModel() {
        return paperModel;
    }

    //书加载成功
    @Override
    public void onBooksLoaded(ExamResult<List<ExamBook>> bookResult) {
        // Reads the list stored under "exam_books"; the adapter takes an ArrayList, so the list
        // must be one or the cast throws ClassCastException.
        List<ExamBook> books = bookResult.getData("exam_books");
        if (isAdapterNull()) {
            bookAdapter = new ExamBookAdapter(context, (ArrayList<ExamBook>) books);
        } else {
            bookAdapter.setData((ArrayList<ExamBook>) books);
        }
        // Attaches the adapter on the first load and only notifies it on later loads.
        setOrNotifyAdapter(bookAdapter);
        notifyRefreshComplete();
    }
}
