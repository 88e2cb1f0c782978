/*
 * Shows a book's table of contents and its self-test items under two tabs. loadCatalog chooses the
 * purchased or trial folder for the book, searches it for the catalog file and hands it to a
 * background parse task, or requests the directory from the server when no file is found.
 * buildCatalog turns the parsed sections, chapters and sub-chapters into parallel group and child
 * lists for the expandable list, collects the exam entries, and marks the first entries readable
 * for an unpurchased book. showCatalog and showExamList switch tabs, and onRestart reloads
 * everything when the purchase state has changed.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.ui.AppBaseActivity;
import com.obdera.chinalawedu.ebook.app.ui.ModelApplication;
import com.obdera.chinalawedu.ebook.exam.manager.ExamManager;
import com.obdera.chinalawedu.ebook.read.adapter.CatalogAdapter;
import com.obdera.chinalawedu.ebook.read.adapter.ExamAdapter;
import com.obdera.chinalawedu.ebook.read.data.BookChapter;
import com.obdera.chinalawedu.ebook.read.data.BookDataManager;
import com.obdera.chinalawedu.ebook.read.data.CatalogChapter;
import com.obdera.chinalawedu.ebook.read.data.CatalogItem;
import com.obdera.chinalawedu.ebook.read.data.CatalogSection;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.shopping.request.EbookDirectoryRequest;
import com.obdera.chinalawedu.ebook.view.animalistview.AnimaBaseAdapter;
import com.obdera.chinalawedu.ebook.view.animalistview.AnimaListAdapter;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.HttpUtils;
import com.obdera.lib.widget.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读页顶部菜单扩展2
 */
public class CatalogActivity2 extends AppBaseActivity {
    //加载目录刷新码
    private final int state = 0;

    //书籍id
    String bookId;
    //应用程序的公共对象
    private ModelApplication app;
    //书籍管理器
    private ExamManager ebookDirManager;
    //书架书籍检查
    private ShelfBookChecker shelfManager;
    //分组列表
    private ExpandableListView catalogList;
    //习题列表
    private ListView examList;
    //习题Adapter
    private ExamAdapter examAdapter;
    //主布局
    private LinearLayout mainLayout;
    //返回按键
    private Button backButton;
    //目录tab
    private TextView catalogTab;
    //习题tab
    private TextView examTab;
    //目录的Adapter
    private CatalogAdapter catalogAdapter;
    //章节集合
    List<CatalogItem> catalogItems;
    //章节内部的集合
    List<List<CatalogItem>> groupItems;
    //章节习题
    ArrayList<CatalogItem> examItems;
    //书籍基本路径
    String basePath;
    //书籍文件路径
    String bookFilePath;
    //是否已经购买
    boolean purchased;
    // 是否需要刷新
    boolean needRefresh = false;
    //书籍解析器
    BookDataManager ebook;
    //!++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++生命周期

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_read_catalog_two);
    }

    @Override
    protected void initData() {
        bookId = getIntent().getStringExtra("bookId");
        app = (ModelApplication) getApplication();
        shelfManager = new ShelfBookChecker(this);
    }

    @Override
    protected void findViews() {
        mainLayout = (LinearLayout) findViewById(R.id.main_lay);
        catalogList = (ExpandableListView) findViewById(R.id.catalog_list);
        examList = (ListView) findViewById(R.id.catalog_exam_list);
        backButton = (Button) findViewById(R.id.back);
        catalogTab = (TextView) findViewById(R.id.tv_catalog);
        examTab = (TextView) findViewById(R.id.tv_exam);
    }

    @Override
    protected void initListeners() {
        // These listener fields are set by field initializers, which run when the activity is
        // constructed, so they are non-null here.
        catalogList.setOnChildClickListener(childClickListener);
        catalogList.setOnGroupExpandListener(groupExpandListener);
        backButton.setOnClickListener(backListener);
        examList.setOnItemClickListener(itemClickListener);
        catalogTab.setOnClickListener(tabClickListener);
        examTab.setOnClickListener(tabClickListener);
    }

    @Override
    protected void initCallbacks() {
        destroyListener = new ActivityDestroyListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadCatalog reads bookId and shelfManager, which initData must have set by the time
        // super.onCreate returns.
        loadCatalog();
    }

    /**
     * 加载目录
     */
    final void loadCatalog() {
        ebookDirManager = ExamManager.getInstance();
        // Paths are built as external storage root, a separator, the purchased or trial folder,
        // then a separator and the book id; for book 42 the trial path ends in the trial folder
        // followed by "/42".
        basePath = Environment.getExternalStorageDirectory().toString()
                + File.separator;
        if (bookId == null || bookId.trim().length() == 0) {
            ToastUtils.show(this, "获取目录失败");
        } else {
            bookFilePath = File.separator + bookId;
            purchased = shelfManager.isBookPurchased(PageExtra.getUserId(),
                    bookId);
            // 自动登录并且购买了
            if (PageExtra.isAutoLogin() && purchased) {
                // Only an auto-logged-in user who owns the book reads from the purchased folder;
                // every other case, including a purchase without auto login, uses the trial
                // folder.
                loadBook(basePath + AppConfig.getPurchasedPath()
                        + bookFilePath, false);
            } else {
                loadBook(basePath + AppConfig.getTrialPath() + bookFilePath,
                        false);
            }
        }
    }

    /**
     * 继续
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // A fresh checker is asked for the current purchase state, and nothing is reloaded unless
        // it differs from the state the catalog was built with.
        boolean isbuy = new ShelfBookChecker(currentActivity).isBookPurchased(PageExtra.getUserId(), bookId);
        if (purchased != isbuy) {
            purchased = isbuy;
            //阅读页面接收图书购买信息
            ReadActivity.isBuy = isbuy;
            // needRefresh makes showCatalog build a new CatalogAdapter instead of reusing the old
            // one.
            needRefresh = true;
            loadCatalog();
        }

    }

    /**
     * 加载图书
     *
     * @param bookFilePath 图书文件路径
     * @param downloadNew  是否下载新图书
     */
    private void loadBook(String bookFilePath, boolean downloadNew) {
        File bookFile = findBookFile(bookFilePath);
        // Both callers here pass downloadNew as false, so the server is contacted only when no
        // catalog file is found under the folder.
        if (bookFile != null && bookFile.exists() && !downloadNew) {
            // 数据解析
            ebook = BookDataManager.getInstance();
            // 解析目录
            String path = bookFile.getAbsolutePath();
            // ebook is set before the thread starts, and buildCatalog later reads its sections and
            // readableCount.
            Thread thread = new Thread(new BookParseTask(this, path));
            thread.start();
        } else {
            // 下载最新的目录
            String curTime = DateUtils.formatDate(new Date());
            // The same timestamp string goes into the signed value and the time parameter, and the
            // signature covers book id, time and the personal key in that order.
            String pkey = SignUtils.sign(bookId + curTime
                    + AppConfig.getPersonalKey());
            Map<String, String> params = new HashMap<String, String>();
            params.put("pkey", pkey);
            params.put("time", curTime);
            params.put("ebookid", bookId);
            String url = HttpUtils.buildUrl(AppConfig.getApiUrl()
                    + "/newApi/bookshop/getEbookDirectory.shtm", params);
            // The request also carries the auto-login and purchase flags, and its success and
            // error listeners are given this activity.
            BaseApplication.getInstance().getRequestQueue()
                    .add(new EbookDirectoryRequest(bookId,
                    PageExtra.isAutoLogin(), purchased, url,
                    new DirectoryLoadSuccessListener(this),
                    new DirectoryLoadErrorListener(this)));
        }
    }

    /**
     * 查找书籍文件
     *
     * @param filePath 查找的目录
     * @return 找到的目录文件，没有时为null
     */
    public File findBookFile(String filePath) {
        File localFile = null;
        // Depth-first search: subdirectories are searched as they are met in listFiles order, and
        // the first file whose lowercased name equals the configured catalog file name is
        // returned. listFiles gives null for a missing or unreadable folder, which ends that
        // branch with null.
        File[] files = new File(filePath).listFiles();
        if (files == null) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                localFile = findBookFile(files[i].getAbsolutePath());
                if (localFile != null) {
                    return localFile;
                }
            } else {
                // Only the file name is lowercased, so the configured name must be lowercase for a
                // match.
                String mName = files[i].getName().toLowerCase();
                if (AppConfig.getCatalogFileName().equals(mName)) {
                    String path = files[i].getAbsolutePath();
                    return new File(path);
                }
            }
        }
        // localFile is only ever set from a recursive call that returned null, so reaching here
        // means nothing was found and null is returned.
        return localFile;
    }

    /**
     * 解析章节
     */
    final void buildCatalog() {
        // 目录数据集合
        catalogItems = new ArrayList<>();
        // 组数据集合
        groupItems = new ArrayList<>();
        // 练习数据集合
        examItems = new ArrayList<>();
        // 目录免费条数
        int freeCount = (HttpUtils.isNotEmpty(ebook.readableCount)) ? Integer
                .parseInt(ebook.readableCount) : 0;
        // 小节集合
        int sectionsSize = (ebook == null) ? 0
                : ((ebook.sections == null) ? 0 : ebook.sections.size());
        // freeCount starts at readableCount, or 0 when that string is empty, and drops by one per
        // chapter and per chapter-less section that has a page id; while it is above zero and the
        // book is not purchased, each item built is marked readable. With readableCount 3: section
        // A with two chapters is readable, its chapters use counts 3 and 2, section B with a page
        // id and no chapters is readable at 1 and brings the count to 0, and section C and its
        // chapters are not readable.
        for (int i = 0; i < sectionsSize; i++) {
            // 章节
            CatalogSection section = ebook.sections.get(i);
            if (HttpUtils.isNotEmpty(section.name)) {
                // 书中的目录数据实体
                CatalogItem catalogItemSector = new CatalogItem();
                catalogItemSector.setLevel(1);
                catalogItemSector.setName(section.name);
                catalogItemSector.setPageId(section.pageId);
                if (freeCount > 0 && !purchased) {
                    catalogItemSector.setReadable(true);
                }
                // 将章节放到目录数据实体中
                catalogItems.add(catalogItemSector);
                // Each entry added to catalogItems is paired with exactly one entry in groupItems,
                // an empty list for a section and the sub-chapter list for a chapter, so index i
                // in both lists names the same group.
                groupItems.add(new ArrayList<CatalogItem>());
            }
            // 遍历章节集合
            for (CatalogChapter chapter : section.chapters) {
                if (HttpUtils.isNotEmpty(chapter.name)) {
                    CatalogItem chapterItem = new CatalogItem();
                    chapterItem.setLevel(2);
                    chapterItem.setName(chapter.name);
                    chapterItem.setFileName(chapter.name);
                    chapterItem.setPageId(chapter.pageId);
                    chapterItem.setExam(chapter.exam);
                    chapterItem.setParentId(chapter.id);
                    if (freeCount > 0 && !purchased) {
                        chapterItem.setReadable(true);
                    }
                    // Exam chapters and sub-chapters stay in the catalog as well and are also
                    // collected into examItems for the second tab.
                    if (chapter.exam) {
                        examItems.add(chapterItem);
                    }
                    // 将小节放到目录数据实体中
                    catalogItems.add(chapterItem);
                    // 把条目放到集合
                    List<CatalogItem> items = new ArrayList<>();
                    for (BookChapter subChapter : chapter.subChapters) {
                        if (HttpUtils.isNotEmpty(subChapter.name)) {
                            CatalogItem item = new CatalogItem();
                            item.setLevel(3);
                            item.setName(subChapter.name);
                            item.setPageId(subChapter.pageId);
                            item.setExam(subChapter.exam);
                            item.setParentId(chapter.id);
                            item.setFileName(chapter.name);
                            item.setId(subChapter.id);
                            if (freeCount > 0 && !purchased) {
                                item.setReadable(true);
                            }
                            if (subChapter.exam) {
                                examItems.add(item);
                            }
                            items.add(item);
                        }
                    }
                    groupItems.add(items);
                }
                // The decrement sits outside the name check, so a chapter with an empty name still
                // uses up a free slot.
                freeCount--;
            }
            if (section.chapters == null || section.chapters.size() == 0) {
                if (HttpUtils.isNotEmpty(section.pageId)) {
                    freeCount--;
                }
            }
        }
    }

    /**
     * 大组被展开时调用的监听器
     */
    private ExpandableListView.OnGroupExpandListener groupExpandListener = new CatalogGroupExpandListener(
            this);

    /**
     * 子节点被点击时调用的接口
     */
    private ExpandableListView.OnChildClickListener childClickListener = new CatalogChildClickListener(
            this);

    /**
     * 列表被点击时调用的监听器
     */
    private AdapterView.OnItemClickListener itemClickListener = new CatalogItemClickListener(
            this);

    /**
     * 顶部Button点击监听
     */
    private View.OnClickListener backListener = new CatalogBackListener(this);

    /**
     * 显示目录页
     */
    final void showCatalog() {
        examList.setVisibility(View.GONE);
        catalogTab.setBackgroundResource(R.drawable.btn_read_note_left_white);
        catalogTab.setTextColor(Color.GRAY);
        examTab.setBackgroundResource(R.drawable.btn_read_note_right_black);
        examTab.setTextColor(Color.WHITE);

        // With no catalog data the tab still switches, but the list is not shown or filled.
        if (catalogItems == null || catalogItems.size() <= 0 || groupItems == null
                || groupItems.size() <= 0) {
            return;
        }
        catalogList.setVisibility(View.VISIBLE);
        // The adapter is reused across tab switches and rebuilt only when onRestart has flagged a
        // purchase change; the flag is then cleared.
        if (catalogAdapter == null) {
            catalogAdapter = new CatalogAdapter(this, catalogItems, groupItems);
        } else {
            if (needRefresh) {
                catalogAdapter = new CatalogAdapter(this, catalogItems,
                        groupItems);
                needRefresh = false;
            }
        }
        catalogList.setAdapter(catalogAdapter);
        // The count is read before the loop because each expandGroup adds child rows to what
        // getCount returns.
        int count = catalogList.getCount();
        for (int i = 0; i < count; i++) {
            // A group is expanded when it has children or when its item has no page id of its own,
            // such as a section header that only groups chapters.
            if (groupItems.get(i).size() != 0
                    || !HttpUtils.isNotEmpty(catalogItems.get(i).getPageId()))
                catalogList.expandGroup(i);
        }
    }

    /**
     * 显示自测页
     */
    final void showExamList() {
        catalogList.setVisibility(View.GONE);
        catalogTab.setBackgroundResource(R.drawable.btn_read_note_left_black);
        catalogTab.setTextColor(Color.WHITE);
        examTab.setBackgroundResource(R.drawable.btn_read_note_right_while);
        examTab.setTextColor(Color.GRAY);

        if (examItems == null || examItems.size() <= 0) {
            return;
        }
        examList.setVisibility(View.VISIBLE);
        // Unlike the catalog adapter, the exam adapter is rebuilt on every switch to this tab.
        examAdapter = new ExamAdapter(this, examItems);
        AnimaBaseAdapter animaAdapter = new AnimaListAdapter(examAdapter);
        animaAdapter.setListView(examList);
        examList.setAdapter(animaAdapter);
    }

    /**
     * 目录和自测切换监听器
     */
    private View.OnClickListener tabClickListener = new CatalogTabClickListener(this);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "onDestroy");
        // A null token removes every pending callback and message, so nothing queued on the
        // refresh handler runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    Handler handler = new RefreshHandler(this);
}
