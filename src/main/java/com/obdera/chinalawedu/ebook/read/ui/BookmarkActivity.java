/*
 * Shows the bookmarks of the current user for the book open in ReadActivity, read through
 * BookLoader. The AppBaseActivity hooks set the layout, create the loader and find the views, and
 * onCreate then builds the list, wrapping BookmarkAdapter in an animated list adapter and showing
 * a placeholder layout when there are no bookmarks. Click, long click, back and right button
 * handlers are separate listener classes given this activity.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.ui.AppBaseActivity;
import com.obdera.chinalawedu.ebook.app.ui.ModelApplication;
import com.obdera.chinalawedu.ebook.read.adapter.BookmarkAdapter;
import com.obdera.chinalawedu.ebook.read.data.Bookmark;
import com.obdera.chinalawedu.ebook.read.data.BookLoader;
import com.obdera.chinalawedu.ebook.view.animalistview.AnimaBaseAdapter;
import com.obdera.chinalawedu.ebook.view.animalistview.AnimaListAdapter;

import java.util.List;

/*
 * 书签页面
 */
public class BookmarkActivity extends AppBaseActivity {
    //返回的布局
    private Button backButton;
    //右键的布局
    Button rightButton;
    //书签集合
    List<Bookmark> bookmarks;
    //书签适配器
    BookmarkAdapter bookmarkAdapter;
    //无数据时显示的布局
    LinearLayout noDataLayout;
    //书签管理器
    BookLoader bookmarkManager;
    //书签列表
    private ListView markList;
    //应用程序对象
    private ModelApplication app;

    //条目点击事件
    AdapterView.OnItemClickListener itemClickListener = new BookmarkItemClickListener(
            this);

    //后退事件
    private View.OnClickListener backClickListener = new BookmarkBackListener(this);
    //右键事件
    private View.OnClickListener rightClickListener = new BookmarkRightListener(this);
    //!++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++生命周期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupList uses markList, noDataLayout and bookmarkManager, so these must already be set
        // by initData and findViews once super.onCreate returns.
        super.onCreate(savedInstanceState);
        //加载书签列表
        setupList();
    }

    /**
     * 设置书签列表
     */
    private void setupList() {
        //加载书签列表
        loadBookmarks();
        //实例化适配器
        bookmarkAdapter = new BookmarkAdapter(bookmarks);
        //设置回调
        bookmarkAdapter.setCallback(new BookmarkCallback(this));
        // The wrapper, not BookmarkAdapter, is what the ListView shows, and it is also handed the
        // ListView itself.
        AnimaBaseAdapter animaAdapter = new AnimaListAdapter(bookmarkAdapter);
        animaAdapter.setListView(markList);
        markList.setAdapter(animaAdapter);

        // 判断有无data
        if (bookmarks == null || bookmarks.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the placeholder's space in the layout when
            // bookmarks exist.
            noDataLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 加载书签列表
     */
    private void loadBookmarks() {
        // The book id comes from the static ReadActivity.bookId, so it reflects whichever book
        // ReadActivity last stored there.
        bookmarks = bookmarkManager.getBookmarks(PageExtra.getUserId(),
                ReadActivity.bookId);
    }

    //!++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++生命周期接口实现


    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_read_bookmark);
    }

    @Override
    protected void initData() {
        app = (ModelApplication) getApplication();
        bookmarkManager = new BookLoader();

    }

    @Override
    protected void findViews() {
        markList = (ListView) findViewById(R.id.mark_list);
        backButton = (Button) findViewById(R.id.back);
        rightButton = (Button) findViewById(R.id.right);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_lay);

    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(backClickListener);
        rightButton.setOnClickListener(rightClickListener);
        markList.setOnItemClickListener(itemClickListener);
        // The long click listener is created here, while the other three are fields built when the
        // activity object is constructed.
        markList.setOnItemLongClickListener(new BookmarkLongClickListener(this));

    }

    @Override
    protected void initCallbacks() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
