/*
 * Shows the current user's reading notes for the open book in two lists: one for the chapter at
 * ReadView's current html index and one for the whole book. A pair of tabs switches which list is
 * visible. setupLists runs both BookLoader queries, keyed by PageExtra's user id and
 * ReadActivity.bookId, and it expects the views that initViews binds. showChapterTab and
 * showAllTab share tabMode, the two adapters and noDataLayout to toggle list visibility, the right
 * button's icon and the empty-state panel. The back key closes the screen through
 * finishWithResult.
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
import com.obdera.chinalawedu.ebook.read.adapter.NoteAdapter;
import com.obdera.chinalawedu.ebook.read.data.BookDataManager;
import com.obdera.chinalawedu.ebook.read.data.BookLoader;
import com.obdera.chinalawedu.ebook.read.data.ReadNote;
import com.obdera.chinalawedu.ebook.read.view.ReadView;
import com.obdera.chinalawedu.ebook.view.animalistview.AnimaBaseAdapter;
import com.obdera.chinalawedu.ebook.view.animalistview.AnimaListAdapter;
import com.obdera.frame.log.Logger;

import java.util.List;

public class NoteListActivity extends AppBaseActivity {

    // views
    private TextView chapterTab;
    private TextView allTab;
    private Button   backButton;
    /** 右操作按钮 */
    Button           rightButton;
    /**
     * Empty-state panel, set VISIBLE when the list it is checked against is null or empty and
     * INVISIBLE otherwise.
     */
    LinearLayout     noDataLayout;
    // view1
    private ListView chapterList;
    // view2
    private ListView allList;

    // 全局应用程序对象
    private ModelApplication app;

    private LinearLayout mainLayout;

    /**
     * Each adapter's allChecked flag decides which icon the tab methods give the right button.
     */
    NoteAdapter            chapterAdapter;
    NoteAdapter            allAdapter;
    /**
     * Either list may be null, because queryChapterNotes returns null when the chapter index is
     * out of range; every emptiness check treats null as no data.
     */
    List<ReadNote>         chapterNotes;
    List<ReadNote>         allNotes;

    /** 1本章 2全部 */
    int                    tabMode   = 0;

    /**
     * Created with the activity, so it exists before onCreate runs the queries.
     */
    BookLoader noteDao       = new BookLoader();

    /**
     * setupLists dereferences chapterList, allList and noDataLayout, which initViews assigns, so
     * those views must be bound by the time super.onCreate returns; otherwise it throws
     * NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLists();
    }

    /**
     * Queries both note sets and wraps each NoteAdapter in an AnimaListAdapter bound to its
     * ListView. It also attaches tap and long-press listeners. The no-data panel is set from the
     * chapter list only, matching the chapter tab that initViews selects by default.
     */
    private void setupLists() {
        allNotes = this.queryAllNotes();
        chapterNotes = this.queryChapterNotes();
        chapterAdapter = new NoteAdapter(chapterNotes);
        allAdapter = new NoteAdapter(allNotes);

        chapterAdapter.setItemListener(new NoteChapterListener(this));
        allAdapter.setItemListener(new NoteAllListener(this));

        chapterList.setOnItemLongClickListener(new NoteChapterLongClickListener(this));
        allList.setOnItemLongClickListener(new NoteAllLongClickListener(this));

        // The ListView gets the animated wrapper, not the NoteAdapter itself, and setListView
        // gives the wrapper its target view before it is attached.
        AnimaBaseAdapter animaAdapter1 = new AnimaListAdapter(chapterAdapter);
        animaAdapter1.setListView(chapterList);
        chapterList.setAdapter(animaAdapter1);

        AnimaBaseAdapter animaAdapter2 = new AnimaListAdapter(allAdapter);
        animaAdapter2.setListView(allList);
        allList.setAdapter(animaAdapter2);

        if (chapterNotes == null || chapterNotes.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.INVISIBLE);
        }
    }

    private List<ReadNote> queryAllNotes() {
        return noteDao.queryAllNotes(PageExtra.getUserId(), ReadActivity.bookId);
    }

    /**
     * Returns null instead of querying when no chapter list is loaded or the reader's html index
     * falls outside it. Example: with 5 chapters, index 5 or -1 gives null, while index 2 queries
     * by the pid of chapter 2.
     */
    private List<ReadNote> queryChapterNotes() {
        if (BookDataManager.getInstance().getChapters() == null || ReadView.getHtmlIndex() < 0
                || BookDataManager.getInstance().getChapters().size() <= ReadView.getHtmlIndex()) {
            return null;
        }

        return noteDao.queryChapterNotes(PageExtra.getUserId(), BookDataManager.getInstance().getChapters()
                .get(ReadView.getHtmlIndex()).pid, ReadActivity.bookId);
    }

    /**
     * Swaps the two tab backgrounds and text colours, shows chapterList over allList, and picks
     * the right button's icon from chapterAdapter.allChecked. When initViews calls it before
     * setupLists has run, the adapter is still null, so the icon is left as laid out and the panel
     * shows because chapterNotes is still null.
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

        if (chapterNotes == null || chapterNotes.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Counterpart for the whole-book list: tabMode becomes 2, the tab styling is reversed, and the
     * icon and empty panel follow allAdapter and allNotes.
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

        if (allNotes == null || allNotes.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.INVISIBLE);
        }
    }

    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default back handling does not run and the
        // screen closes through finishWithResult; other keys go to the superclass.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finishWithResult();
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Sets RESULT_OK with an empty Intent, so the caller learns only that the list was closed, not
     * what changed in it.
     */
    final void finishWithResult() {
        Intent result = new Intent();
        this.setResult(RESULT_OK, result);
        this.finish();
    }

    // 返回出按钮
    private View.OnClickListener backListener = new NoteBackListener(this);
    // 右操作按钮
    private View.OnClickListener rightListener = new NoteRightListener(this);
    // Tab切换按钮
    private View.OnClickListener tabListener = new NoteTabListener(this);

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_read_notelist);
    }

    @Override
    protected void initData() {
        app = (ModelApplication) getApplication();
    }

    @Override
    protected void initViews() {
        // Binds the views that the tab and list methods use, then selects the chapter tab.
        // showChapterTab touches both tabs, both lists and noDataLayout, so it must stay after
        // these lookups.
        mainLayout = (LinearLayout) findViewById(R.id.main_lay);
        chapterList = (ListView) findViewById(R.id.chapter_list);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_lay);
        allList = (ListView) findViewById(R.id.all_list);
        backButton = (Button) findViewById(R.id.back);
        rightButton = (Button) findViewById(R.id.right);
        chapterTab = (TextView) findViewById(R.id.chapter);
        allTab = (TextView) findViewById(R.id.all);

        // 默认选项
        showChapterTab();
    }

    /**
     * The three listener fields are filled by field initializers during construction, so they are
     * non-null by the time this runs.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.log(TAG, "onDestroy");
    }

}
