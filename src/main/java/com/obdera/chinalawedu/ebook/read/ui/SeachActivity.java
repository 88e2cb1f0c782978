/*
 * Runs a keyword search across the book's chapters and shows the hits in a load-more list.
 * triggerSearch resets all search state and starts a background thread running searchTask.
 * appendResults then drains pendingResults into results once 20 or more have gathered; with fewer,
 * it advances chapterIndex to search the next chapter, and after the last chapter it merges the
 * rest and reports the end. The chapter list comes from the BookDataManager singleton and is kept
 * in the static bookChapters. waitView's visibility marks a search in progress, and onLoadMore
 * drives further rounds.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.ui.AppBaseActivity;
import com.obdera.chinalawedu.ebook.read.adapter.SearchAdapter;
import com.obdera.chinalawedu.ebook.read.data.BookChapter;
import com.obdera.chinalawedu.ebook.read.data.BookDataManager;
import com.obdera.chinalawedu.ebook.read.data.SearchResult;
import com.obdera.chinalawedu.ebook.view.xlist.XListView;
import com.obdera.lib.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class SeachActivity extends AppBaseActivity implements XListView.XListViewListener {

    /**
     * Static, so every instance of this activity shares it; loadBookData points it at the
     * singleton's chapter list.
     */
    public static List<BookChapter> bookChapters;
    List<SearchResult>   results        = new ArrayList<SearchResult>();
    /**
     * Hits not yet shown; appendResults moves them into results, which the adapter is built over,
     * and then clears them.
     */
    List<SearchResult>   pendingResults = new ArrayList<SearchResult>();

    // 查询结果搜集变量
    private int          resultCount    = 0;
    public BookDataManager bookData;
    /**
     * Index into bookChapters of the chapter being searched. triggerSearch resets it to 0, and
     * appendResults advances it one step at a time, never past bookChapters.size() - 1.
     */
    public int           chapterIndex   = 0;
    /**
     * A keyword equal to this is ignored by triggerSearch, so repeating the same search does
     * nothing.
     */
    String               lastKeyword    = "";
    int                  matchIndex     = -1;

    private String       bookId;

    String               searchKind     = "search";

    private RelativeLayout waitView;

    // views
    private Button       backButton;
    private Button       searchButton;

    private XListView    resultList;

    private EditText     searchEdit;

    private LinearLayout mainLayout;

    private SearchAdapter resultAdapter;

    // 状态标志，是否正在加载
    boolean              loading        = false;

    /**
     * loadBookData sets the adapter on resultList, so the views must already be bound when it
     * runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadBookData();
    }

    /**
     * 开始查询下一个章节
     */
    Runnable searchTask = new SearchTask(this);

    /**
     * 将临时结果合并入正式结果
     */
    final void appendResults() {
        // With 20 or more pending hits, it flushes them and stops without touching chapterIndex,
        // so the next load-more starts with an empty pending list and moves on a chapter. With
        // fewer and chapters left, it searches the next chapter without showing anything.
        // Otherwise it flushes the rest and shows a toast. Example with 5 chapters: 12 pending at
        // index 1 moves to index 2; 3 pending at index 4 ends the search.
        if (pendingResults.size() >= 20) {
            for (SearchResult sr : pendingResults) {
                results.add(sr);
            }
            pendingResults.clear();
            resultCount = results.size();
            resultList.setFootText("共找到" + resultCount + "条结果，点击加载更多");
            resultList.stopLoadMore();
            waitView.setVisibility(View.INVISIBLE);
            updateLoadState();
        } else if (chapterIndex < bookChapters.size() - 1) {
            this.chapterIndex += 1;
            startSearch(bookChapters.get(chapterIndex));
        } else {
            for (SearchResult sr : pendingResults) {
                results.add(sr);
            }
            pendingResults.clear();
            resultCount = results.size();
            // resultCount covers every hit kept since triggerSearch, not just this round, so the
            // toast tells whether the whole search found anything.
            if (resultCount > 0) {
                Toast.makeText(SeachActivity.this, "已查找出全部数据", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SeachActivity.this, "很抱歉，没有找到相关内容哦", Toast.LENGTH_SHORT).show();
            }
            waitView.setVisibility(View.INVISIBLE);
            resultList.setFootText("共找到" + resultCount + "条结果，点击加载更多");
            resultList.stopLoadMore();
            updateLoadState();
        }
    }

    /**
     * Each call starts a new thread running the same searchTask instance; chapterIndex is already
     * set by the caller.
     */
    private void startSearch(BookChapter chapter) {
        Thread t = new Thread(this.searchTask);
        t.start();
    }

    final void triggerSearch() {
        // Tested against chapterIndex before it is reset, and returns when no chapters are loaded.
        if (SeachActivity.bookChapters == null || SeachActivity.bookChapters.size() <= chapterIndex) {
            return;
        }

        String keyword = this.searchEdit.getText().toString();
        // 关键字无效，不搜索
        if (!HttpUtils.isValid(keyword)) {
            return;
        }

        // 关键字重复，不搜索
        if (keyword.equals(this.lastKeyword)) {
            return;
        }

        // 正在搜索，不重复搜索
        if (this.waitView.getVisibility() == View.VISIBLE) {
            return;
        }

        // Reset before starting, so the list empties on screen and load-more is off before the
        // first chapter's search begins.
        this.lastKeyword = keyword;
        this.resultCount = 0;
        this.chapterIndex = 0;
        this.results.clear();
        this.pendingResults.clear();
        this.resultAdapter.notifyDataSetChanged();
        // Load-more stays off until updateLoadState finds rows.
        this.resultList.setPullLoadEnable(false);

        startSearch(bookChapters.get(chapterIndex));
        // Only this line makes waitView visible, and that is what the in-progress guard above
        // tests; appendResults hides it again when a round ends.
        waitView.setVisibility(View.VISIBLE);
        // 隐藏虚拟键盘
        hideKeyboard();
    }

    /**
     * 根据当前的查询结果更新下拉加载状态
     */
    private void updateLoadState() {
        // Load-more is enabled only when the adapter reports rows, so it cannot be pulled on an
        // empty result list.
        this.resultAdapter.notifyDataSetChanged();

        if (this.resultAdapter.getCount() > 0) {
            this.resultList.setPullLoadEnable(true);
        } else {
            this.resultList.setPullLoadEnable(false);
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Skipped while loading is true; each accepted call runs one round of appendResults.
        if (!this.loading) {
            Log.d(TAG, "onLoadMore...");
            appendResults();
        }
    }

    // 返回出按钮
    private View.OnClickListener backListener = new SearchBackListener(this);
    // 搜索
    private View.OnClickListener searchListener = new SearchButtonListener(this);

    /**
     * Hides the soft keyboard using the window token of the view that currently holds focus.
     */
    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Clamps from to at least 0 and endIndex to at most t.length(), and returns an empty string
     * when the range is empty or reversed. Example on "abcdef": (-2, 10) gives "abcdef", (2, 4)
     * gives "cd", and (4, 2) gives "".
     */
    final String safeSubstring(String t, int from, int endIndex) {
        from = from >= 0 ? from : 0;
        endIndex = endIndex <= t.length() ? endIndex : t.length();
        if (endIndex <= from) {
            return "";
        }
        return t.substring(from, endIndex);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_read_seach_result);
    }

    @Override
    protected void initData() {
        bookId = this.getIntent().getStringExtra("bookId");
    }

    @Override
    protected void initViews() {

        mainLayout = (LinearLayout) findViewById(R.id.main_lay);
        backButton = (Button) findViewById(R.id.back);
        searchButton = (Button) findViewById(R.id.seach);
        waitView = (RelativeLayout) findViewById(R.id.wait);
        resultList = (XListView) findViewById(R.id.result);
        searchEdit = (EditText) findViewById(R.id.seach_edit);

        // 默认禁用下拉刷新和加载更多
        resultList.setPullRefreshEnable(false);
        resultList.setPullLoadEnable(false);
    }

    @Override
    protected void initListeners() {
        // 返回
        backButton.setOnClickListener(this.backListener);
        // 搜索按钮
        searchButton.setOnClickListener(this.searchListener);

        // 加载更多
        resultList.setXListViewListener(this);

        // 点击结果
        resultList.setOnItemClickListener(new SearchItemClickListener(this));

        searchEdit.setOnEditorActionListener(new SearchEditorListener(this));
    }

    @Override
    protected void initOther() {
    }

    /**
     * Binds the result adapter, then publishes the singleton's chapter list in bookChapters, which
     * triggerSearch and appendResults index by chapterIndex.
     */
    private void loadBookData() {
        resultAdapter = new SearchAdapter(results);
        resultList.setAdapter(this.resultAdapter);
        bookData = BookDataManager.getInstance();
        // Builds root/bookId/list.xml, where the root depends on ReadActivity.isBuy. Example: root
        // /a and book 7 give /a/7/list.xml. The second argument is the bookId from the launching
        // intent.
        // Parsed only when the reader has not: parsing again would replace the chapters it reads.
        if (bookData.getChapters().isEmpty()) bookData.load(
                (ReadActivity.isBuy ? ReadActivity.sdBookRootPath : ReadActivity.sdBookRootPathCache) + "/"
                        + ReadActivity.bookId + "/" + "list.xml", bookId);
        bookChapters = bookData.getChapters();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
