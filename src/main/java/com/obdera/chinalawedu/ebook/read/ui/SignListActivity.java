/*
 * Lists the current user's wavy-line or highlight marks for the open book, chosen by the int extra
 * "result" matched against MarkRecord.TYPE_WAVE and MarkRecord.TYPE_HIGHLIGHT. initData reads that
 * type and initViews words the empty-state panel for it, then selects the chapter tab. setupLists
 * then runs the matching pair of BookLoader queries: one for the chapter at ReadView's current
 * html index and one for the whole book. showChapterTab and showAllTab share tabMode, the two
 * SignAdapters and noDataLayout to switch which list, icon and empty panel are visible. The back
 * key leaves through finishWithResult with RESULT_OK.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.ui.AppBaseActivity;
import com.obdera.chinalawedu.ebook.app.ui.ModelApplication;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.read.adapter.SignAdapter;
import com.obdera.chinalawedu.ebook.read.core.MarkRecord;
import com.obdera.chinalawedu.ebook.read.data.BookDataManager;
import com.obdera.chinalawedu.ebook.read.data.BookLoader;
import com.obdera.chinalawedu.ebook.read.data.ReadNote;
import com.obdera.chinalawedu.ebook.read.view.ReadView;
import com.obdera.chinalawedu.ebook.view.animalistview.AnimaBaseAdapter;
import com.obdera.chinalawedu.ebook.view.animalistview.AnimaListAdapter;
import com.obdera.frame.log.Logger;

import java.util.List;

public class SignListActivity extends AppBaseActivity {

    // views
    private TextView chapterTab;
    private TextView allTab;
    private Button   backButton;
    Button           rightButton;
    /**
     * Shown when the checked list is null or empty; initViews sets its title, hint and icon per
     * mark type.
     */
    LinearLayout     noDataLayout;
    private TextView noDataTitle;
    private TextView noDataHint;
    private TextView noDataIcon;
    // view1
    private ListView chapterList;
    // view2
    private ListView allList;

    // 2波浪线 3高亮
    private int      itemType;

    // 全局应用程序对象
    private ModelApplication app;

    private LinearLayout mainLayout;

    /**
     * Both adapters are built even when the mark type is unknown, over null lists in that case.
     */
    SignAdapter            chapterAdapter;
    SignAdapter            allAdapter;
    List<ReadNote>         chapterItems;
    List<ReadNote>         allItems;

    /** 1本章 2全部 */
    int                    tabMode   = 0;

    /**
     * One loader serves all four mark queries.
     */
    BookLoader signDao       = new BookLoader();

    /**
     * setupLists reads itemType and the tab and list views, so initData and initViews must have
     * run by the time super.onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLists();
    }

    /**
     * Chooses the query pair and tab captions from itemType. A type matching neither constant,
     * including 0 when the extra was absent, only shows an error tip. That leaves chapterItems and
     * allItems null, which the empty checks treat as no data.
     */
    private void setupLists() {

        if (MarkRecord.TYPE_WAVE == itemType) {
            allItems = this.queryAllWaves();
            chapterItems = this.queryChapterWaves();
            chapterTab.setText("本章波浪线");
            allTab.setText("全部波浪线");
        } else if (MarkRecord.TYPE_HIGHLIGHT == itemType) {

            allItems = this.queryAllHighlights();
            chapterItems = this.queryChapterHighlights();
            chapterTab.setText("本章高亮");
            allTab.setText("全部高亮");
        } else {
            // There is no return here, so the adapters and lists below are still built.
            TipHelper.showTip(this, R.drawable.tips_error, R.string.read_sign_date_error);
        }

        chapterAdapter = new SignAdapter(chapterItems);
        allAdapter = new SignAdapter(allItems);

        chapterAdapter.setItemListener(new SignChapterListener(this));
        allAdapter.setItemListener(new SignAllListener(this));

        // Unlike the notes list, no long-press listeners are attached here, only the adapters'
        // item listeners.
        AnimaBaseAdapter animaAdapter1 = new AnimaListAdapter(chapterAdapter);
        animaAdapter1.setListView(chapterList);
        chapterList.setAdapter(animaAdapter1);

        AnimaBaseAdapter animaAdapter2 = new AnimaListAdapter(allAdapter);
        animaAdapter2.setListView(allList);
        allList.setAdapter(animaAdapter2);

        if (chapterItems == null || chapterItems.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Sets tabMode to 1, styles the chapter tab as selected, shows chapterList, and takes the
     * right button's icon from chapterAdapter.allChecked. Before setupLists runs, the adapter is
     * null and the icon is left as laid out.
     */
    final void showChapterTab() {
        tabMode = 1;
        chapterTab.setBackgroundResource(R.drawable.btn_read_note_left_white);
        chapterTab.setTextColor(Color.GRAY);

        allTab.setBackgroundResource(R.drawable.btn_read_note_right_black);
        allTab.setTextColor(Color.WHITE);

        chapterList.setVisibility(View.VISIBLE);
        allList.setVisibility(View.INVISIBLE);

        if (chapterAdapter != null) {
            if (chapterAdapter.allChecked) {
                rightButton.setBackgroundResource(R.drawable.read_btn_check);
            } else {
                rightButton.setBackgroundResource(R.drawable.read_btn_delete);
            }
        }

        // Null counts as empty, which covers both an out-of-range chapter index and an unknown
        // mark type.
        if (chapterItems == null || chapterItems.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Whole-book counterpart: tabMode becomes 2, the tab styling is reversed, and the icon and
     * empty panel follow allAdapter and allItems.
     */
    final void showAllTab() {
        tabMode = 2;
        allTab.setBackgroundResource(R.drawable.btn_read_note_right_while);
        allTab.setTextColor(Color.GRAY);

        chapterTab.setBackgroundResource(R.drawable.btn_read_note_left_black);
        chapterTab.setTextColor(Color.WHITE);

        allList.setVisibility(View.VISIBLE);
        chapterList.setVisibility(View.INVISIBLE);

        if (chapterAdapter != null) {
            if (allAdapter.allChecked) {
                rightButton.setBackgroundResource(R.drawable.read_btn_check);
            } else {
                rightButton.setBackgroundResource(R.drawable.read_btn_delete);
            }
        }

        if (allItems == null || allItems.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.INVISIBLE);
        }
    }

    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back with true skips the default handling, so the screen always closes through
        // finishWithResult.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finishWithResult();
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * RESULT_OK with an empty Intent tells the caller only that the list was closed.
     */
    final void finishWithResult() {
        Intent result = new Intent();
        this.setResult(RESULT_OK, result);
        this.finish();
    }

    // 返回出按钮
    private View.OnClickListener backListener = new SignBackListener(this);
    // 右操作按钮
    private View.OnClickListener rightListener = new SignRightListener(this);
    // Tab切换按钮
    private View.OnClickListener tabListener = new SignTabListener(this);

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_read_signlist);
    }

    @Override
    protected void initData() {
        app = (ModelApplication) getApplication();
        // getIntExtra falls back to 0 when the extra is missing. initViews and setupLists both
        // branch on this value, so it must be set before either runs.
        itemType = getIntent().getIntExtra("result", 0);
    }

    /**
     * Looks up the empty-state views first so their text and icon can match itemType; an unmatched
     * type keeps the layout's own text. The other lookups must come before showChapterTab, which
     * touches both tabs, both lists and noDataLayout.
     */
    @Override
    protected void initViews() {
        mainLayout = (LinearLayout) findViewById(R.id.main_lay);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_lay);
        noDataIcon = (TextView) findViewById(R.id.no_data_icon);
        noDataTitle = (TextView) findViewById(R.id.no_data_text1);
        noDataHint = (TextView) findViewById(R.id.no_data_text2);

        if (MarkRecord.TYPE_WAVE == itemType) {
            noDataTitle.setText("暂无波浪线");
            noDataHint.setText("在阅读界面长按文字可添加波浪线");
            noDataIcon.setBackgroundResource(R.drawable.icon_none_waveline);
        } else if (MarkRecord.TYPE_HIGHLIGHT == itemType) {
            noDataTitle.setText("暂无高亮");
            noDataHint.setText("在阅读界面长按文字可添加高亮");
            noDataIcon.setBackgroundResource(R.drawable.icon_none_highlight);
        }

        chapterList = (ListView) findViewById(R.id.chapter_list);
        allList = (ListView) findViewById(R.id.all_list);
        backButton = (Button) findViewById(R.id.back);
        rightButton = (Button) findViewById(R.id.right);
        chapterTab = (TextView) findViewById(R.id.chapter);
        allTab = (TextView) findViewById(R.id.all);

        // 默认选项
        showChapterTab();
    }

    /**
     * The listener fields are filled by field initializers during construction, so they are
     * non-null here.
     */
    @Override
    protected void initListeners() {
        // Tab按钮
        chapterTab.setOnClickListener(tabListener);
        allTab.setOnClickListener(tabListener);

        // 返回
        backButton.setOnClickListener(this.backListener);
        // 右操作按钮
        rightButton.setOnClickListener(this.rightListener);
    }

    @Override
    protected void initOther() {
    }

    private List<ReadNote> queryAllHighlights() {
        return signDao.queryAllHighlights(PageExtra.getUserId(), ReadActivity.bookId);
    }

    /**
     * Returns null when no chapters are loaded or ReadView's html index is outside them; otherwise
     * filters by that chapter's pid. Example: with 3 chapters, index 3 gives null and index 0 uses
     * chapter 0's pid.
     */
    private List<ReadNote> queryChapterHighlights() {
        if (BookDataManager.getInstance().getChapters() == null || ReadView.getHtmlIndex() < 0
                || BookDataManager.getInstance().getChapters().size() <= ReadView.getHtmlIndex()) {
            return null;
        }

        return signDao.queryChapterHighlights(PageExtra.getUserId(), BookDataManager.getInstance().getChapters()
                .get(ReadView.getHtmlIndex()).pid, ReadActivity.bookId);

    }

    /**
     * The whole-book query needs no chapter, so there is no bounds check; the result is whatever
     * signDao returns.
     */
    private List<ReadNote> queryAllWaves() {
        return signDao.queryAllWaves(PageExtra.getUserId(), ReadActivity.bookId);
    }

    /**
     * Same bounds guard as the highlight query, so a missing or out-of-range chapter yields null
     * rather than an exception from get.
     */
    private List<ReadNote> queryChapterWaves() {
        if (BookDataManager.getInstance().getChapters() == null || ReadView.getHtmlIndex() < 0
                || BookDataManager.getInstance().getChapters().size() <= ReadView.getHtmlIndex()) {
            return null;
        }

        return signDao.queryChapterWaves(PageExtra.getUserId(), BookDataManager.getInstance().getChapters()
                .get(ReadView.getHtmlIndex()).pid, ReadActivity.bookId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.log(TAG, "onDestroy");
    }

}
