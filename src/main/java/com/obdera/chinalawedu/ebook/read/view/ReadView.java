/*
 * Draws a paged book reader as a custom Android view and turns touch input into page turns, text
 * selection and taps on page content. Three page bitmap slots, used as previous (1), current (2)
 * and next (3) page, and matching navigation caches are rebuilt by setPageIndex whenever the
 * position changes. onDraw paints the current slot at rest, or two bitmaps while scrollOffset is
 * non-zero. onTouchEvent follows a gesture from down to up and chooses by animType between an
 * instant switch (0), a slide (FLIPPING) and a curl through PageTurnAnimator (DISMISSING);
 * nextPage and previousPage then move the static chapter and page indexes. Short taps go through
 * handleContentTap to images, exams, exercises, notes, FAQs or a delete popup, and notes,
 * bookmarks and progress are stored through a BookLoader.
 */
package com.obdera.chinalawedu.ebook.read.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.exam.ui.ExamPagerActivity;
import com.obdera.chinalawedu.ebook.faq.entity.Faq;
import com.obdera.chinalawedu.ebook.faq.ui.FaqDetailActivity;
import com.obdera.chinalawedu.ebook.read.data.BookChapter;
import com.obdera.chinalawedu.ebook.read.data.BookDataManager;
import com.obdera.chinalawedu.ebook.read.data.BookLoader;
import com.obdera.chinalawedu.ebook.read.data.Bookmark;
import com.obdera.chinalawedu.ebook.read.core.MarkRecord;
import com.obdera.chinalawedu.ebook.read.core.NoteRecord;
import com.obdera.chinalawedu.ebook.read.core.PageBitmapSlot;
import com.obdera.chinalawedu.ebook.read.core.PageNavCache;
import com.obdera.chinalawedu.ebook.read.core.PageTurnAnimator;
import com.obdera.chinalawedu.ebook.read.core.PageUnit;
import com.obdera.chinalawedu.ebook.read.core.ReadStyle;
import com.obdera.chinalawedu.ebook.read.core.SelectionHandleManager;
import com.obdera.chinalawedu.ebook.read.element.ContentBlock;
import com.obdera.chinalawedu.ebook.read.element.ExerciseElement;
import com.obdera.chinalawedu.ebook.read.element.ImageElement;
import com.obdera.chinalawedu.ebook.read.element.TextElement;
import com.obdera.chinalawedu.ebook.read.event.ReadEventManager;
import com.obdera.chinalawedu.ebook.read.exercise.ExerciseLauncher;
import com.obdera.chinalawedu.ebook.read.ui.ReadActivity;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.HttpUtils;
import com.obdera.lib.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 阅读页面视图
 * <p>
 * 该视图负责展示书籍内容，处理页面翻转、标记选择、笔记管理等功能。
 */
@SuppressLint("NewApi")
public class ReadView extends View implements GestureDetector.OnGestureListener, ReadEventManager.ReadEventListener {

    // ==================== 私有变量 ====================

    private Context appContext; // 应用上下文
    /**
     * Receives page clicks, page changes and note or FAQ display requests. nextPage, previousPage
     * and the paid-chapter checks in onTouchEvent call it with no null check, so
     * setReadViewActionListener must run before the user can turn a page; only the tap path checks
     * it for null first.
     */
    ReadViewListener actionListener; // 阅读视图操作监听器
    private GestureDetector gestureDetector; // 手势检测器
    /**
     * Static, so every ReadView shares one page position and getPageIndex can read it without an
     * instance. setPageIndex is its only writer and clamps negatives to 0, so it is never below 0.
     */
    private static int pageIndex = 0; // 当前页码
    /**
     * Static index of the current chapter in BookDataManager's chapter list, also shared by all
     * instances. setHtmlIndex and getHtmlIndex both turn a negative value into 0, and page slots,
     * navigation caches and stored records all use it as the chapter key.
     */
    static int htmlIndex = 0; // HTML文件索引
    /**
     * Position of the last ACTION_DOWN; drag distance, swipe direction and maxMoveX/maxMoveY are
     * all measured from it.
     */
    private int downX; // 按下时的X坐标
    private int downY; // 按下时的Y坐标
    /**
     * Set by onLongPress when a selection starts. While it is true, moves are swallowed so the
     * press does not become a swipe, and the following ACTION_UP clears it and returns without tap
     * or page handling.
     */
    private boolean longPressActive = false; // 是否处于长按状态
    /**
     * Largest horizontal and vertical distance from the down point in the current gesture, reset
     * on every ACTION_DOWN. A release counts as a tap only when both stay under swipeThreshold *
     * ReadStyle.density, and onLongPress starts a selection only when maxMoveX does.
     */
    private int maxMoveX = 0; // 最大X移动距离
    private int maxMoveY = 0; // 最大Y移动距离
    /**
     * Curl renderer for the DISMISSING mode; its scroller is also what computeScroll polls to
     * finish a curl after release.
     */
    private PageTurnAnimator pageTurner; // 页面翻转动画器
    /**
     * Signed horizontal drag in pixels: positive while dragging right toward the previous page,
     * negative toward the next page, 0 when no turn is in progress. onDraw and onTouchEvent branch
     * on its sign, so it is reset to 0 after every completed or refused turn.
     */
    public int scrollOffset = 0; // 滚动偏移量
    /**
     * Offset last drawn in FLIPPING mode, so a move that leaves scrollOffset unchanged skips
     * invalidate.
     */
    private int lastScrollOffset = 0; // 上一次滚动偏移量
    /**
     * Page-turn style: 0 switches pages at once on release, FLIPPING slides one bitmap over
     * another, DISMISSING curls the page through pageTurner. Read from AppSettings in initView and
     * replaced by setAnimType.
     */
    private int animType = 2; // 动画类型
    /**
     * When false, onDraw does not paint the current page bitmap at rest. computeScroll sets it
     * false while the curl scroller runs and back to true when it stops or finishes.
     */
    boolean backgroundEnabled = true; // 是否启用背景绘制
    /**
     * The bitmap that moves with the finger in FLIPPING mode, drawn over staticPageBitmap;
     * DISMISSING hands the same pair to pageTurner. Both are taken from the page slots when a drag
     * starts and cleared when settleSwipe completes a turn.
     */
    private Bitmap slidingPageBitmap; // 滑动页面位图
    private Bitmap staticPageBitmap; // 静态页面位图
    private LinearLayout markPopupView; // 标记弹出视图
    /**
     * Bookmark positions of the current chapter as "pid:offset" strings. Loaded lazily by
     * collectSelectedMarks and set to null whenever the chapter or the stored bookmarks change, so
     * the next check reloads them.
     */
    public List<String> bookmarkPids; // 书签页面ID列表
    /**
     * Bookmark entries on the current page, each "pid:offset" followed by ";".
     * collectSelectedMarks fills it and treats a non-empty value as already computed;
     * toggleBookmark deletes these when it is non-empty and adds a bookmark when it is empty.
     * nextPage and previousPage reset it on every move.
     */
    public String selectedMarkKeys = ""; // 选中的标记键
    Paint paint; // 绘图画笔
    private Bitmap markTopBitmap; // 标记顶部位图
    private Bitmap markBottomBitmap; // 标记底部位图
    ReadMenuDialog menuDialog; // 阅读菜单对话框
    private LinearLayout deletePopupView; // 删除弹出视图
    /**
     * Result of hitTest on a down while text is selected: 0 means outside the selection, 1 and 2
     * are the two handles moved on drag, and LINE_CLICKED (3) moves nothing but still hides and
     * reshows the popup. Any value above 0 sends later move and up events to the selection branch.
     */
    int selectedHandle; // 选中的手柄
    /**
     * Movement threshold in density-independent units, always multiplied by ReadStyle.density; at
     * density 3 a finger must move more than 30 px before a swipe starts.
     */
    private int swipeThreshold = 10; // 滑动阈值
    /**
     * Storage for marks, notes, bookmarks and reading progress, and the lookup for notes and FAQs
     * by their keys.
     */
    BookLoader noteRepository = new BookLoader(); // 笔记仓库
    /**
     * Set when a gesture has already turned the page or met a paid chapter, so its remaining moves
     * and its up are swallowed. The up or the next down clears it; a down then goes on to normal
     * handling.
     */
    private boolean ignoreNextTouch = false; // 是否忽略下一次触摸事件
    ImageViewDialog imageDialog; // 图片查看对话框
    /**
     * Static switch for logStop: while it is true, the stop message is not logged.
     * clearStopLogFlag sets it back to false.
     */
    public static boolean skipStopLog = false; // 是否跳过停止日志

    // ==================== 常量 ====================

    private static final int FLIPPING = 1; // 翻页
    private static final int DISMISSING = 2; // 消失
    private static final int LINE_CLICKED = 3; // 线条点击

    /**
     * Messages for animHandler. settleSwipe sends ANIMING after each slide step; a swipe that
     * meets a neighbour slot in state 3 sends READY_TO_PREV or READY_TO_NEXT after 300 ms, first
     * removing any pending copy so only one waits in the queue.
     */
    private static final int ANIMING = 1506; // 滑动动画消息
    private static final int READY_TO_PREV = 1517; // 上一页未就绪，延时重试
    private static final int READY_TO_NEXT = 1518; // 下一页未就绪，延时重试

    // ==================== 点击监听器 ====================

    View.OnClickListener popupClickListener = new ReadViewClickListener(this);

    Handler animHandler = new ReadViewHandler(this);

    // ==================== 构造方法 ====================

    public ReadView(Context context) {
        super(context);
        // Kept apart from getContext(); handleContentTap uses it for the exercise launcher and
        // casts it to Activity to open the FAQ detail screen.
        appContext = context;
        paint = new Paint();
        // All three constructors run the same setup, so a view inflated from XML and one built in
        // code start in the same state.
        initView();
    }

    public ReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context;
        paint = new Paint();
        initView();
    }

    public ReadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        appContext = context;
        paint = new Paint();
        initView();
    }

    // ==================== 初始化 ====================

    @SuppressWarnings("deprecation")
    private void initView() {
        // 关闭硬件加速，使用软件绘制
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
            // setLayerType exists only from API 11, hence the version check; the view's bitmap and
            // curl drawing then runs on a software layer.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Registers for ReadEventManager events, including image download results that arrive in
        // onDownloadResult; release tears the manager down.
        ReadEventManager.getInstance().register(this);
        // The page-turn style is read from saved settings each time a view is built.
        animType = AppSettings.getInstance().getAnimType();
        scrollOffset = 0;
        pageTurner = new PageTurnAnimator(getContext());
        // This view is its own gesture listener; of those callbacks only onLongPress does
        // anything, so the detector serves to find long presses.
        gestureDetector = new GestureDetector(this);
        // Selection handle images; their heights also shift handle drags in onTouchEvent and place
        // the mark popup, so selection code needs them loaded.
        markTopBitmap = loadBitmap(getContext(), R.drawable.btn_read_mark_top);
        markBottomBitmap = loadBitmap(getContext(), R.drawable.btn_read_mark_bottom);
    }

    /**
     * 加载位图
     *
     * @param context 上下文
     * @param resId   资源ID
     * @return 位图
     */
    public static Bitmap loadBitmap(Context context, int resId) {
        Resources res = context.getResources();
        // Asks the decoder for RGB_565, which stores 2 bytes per pixel instead of the 4 of
        // ARGB_8888.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    // ==================== 重写方法 ====================

    @Override
    protected void onDraw(Canvas canvas) {
        // Until BookDataManager reports the current chapter and page as ready, only the plain view
        // is drawn.
        if (!BookDataManager.isPageReady(getContext(), htmlIndex, pageIndex)) {
            super.onDraw(canvas);
            return;
        }

        // A non-zero offset means a drag or turn animation is running, so drawPageContent's
        // two-page drawing replaces the resting page.
        if (scrollOffset < 0) {
            drawPageContent(canvas, scrollOffset);
        } else if (scrollOffset > 0) {
            drawPageContent(canvas, scrollOffset);
        } else {
            // At rest the current page is slot 2; it is drawn only when the slot's state is 1 and
            // it has a bitmap, and the selection and its handles are painted over it. The page
            // bitmap is skipped while backgroundEnabled is false, but the handles still appear.
            if (PageBitmapSlot.getSlot(2).state == 1
                    && PageBitmapSlot.getSlot(2).bitmap != null) {
                if (backgroundEnabled
                        && !PageBitmapSlot.getSlot(2).bitmap.isRecycled()) {
                    canvas.drawBitmap(PageBitmapSlot.getSlot(2).bitmap, 0, 0,
                            paint);
                }
                SelectionHandleManager.getInstance().draw(canvas, markTopBitmap,
                        markBottomBitmap);
            } else {
                // Returning here also skips super.onDraw when the current slot has nothing to
                // show.
                return;
            }
        }
        super.onDraw(canvas);
    }

    private void drawPageContent(Canvas canvas, int offset) {
        // A positive offset is a drag toward the previous page, whose bitmap slides in from the
        // left; moving it one screen width left puts its right edge at the finger. With width 1080
        // and offset 300 it is drawn at x = -780, so its last 300 px show. A negative offset is
        // used as it is: the current page moves left and uncovers the next one.
        if (offset > 0) {
            offset = offset - ReadStyle.screenWidth;
        }
        // In FLIPPING the still page is drawn first and the sliding page on top; recycled bitmaps
        // are skipped. For animType 0 nothing is drawn here during a drag.
        if (animType == FLIPPING) {
            if (staticPageBitmap != null
                    && !staticPageBitmap.isRecycled()) {
                canvas.drawBitmap(staticPageBitmap, 0, 0, new Paint());
            }
            if (slidingPageBitmap != null
                    && !slidingPageBitmap.isRecycled()) {
                canvas.drawBitmap(slidingPageBitmap, offset, 0, new Paint());
            }
        } else if (animType == DISMISSING) {
            // The curl is drawn entirely by pageTurner from the bitmaps given to setBitmaps and
            // the touch point set by handleTouch or computeScroll.
            pageTurner.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swallows the rest of a gesture that already turned a page or was blocked. A move is
        // dropped, an up clears the flag and is dropped, and a down clears it and is then handled
        // as a new gesture.
        if (ignoreNextTouch) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ignoreNextTouch = false;
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ignoreNextTouch = false;
            }
        }
        // Return value of the handler: stays true unless a down lands outside the current
        // selection, in which case Android stops delivering the rest of that gesture to this view.
        boolean isHandle = true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            maxMoveX = 0;
            maxMoveY = 0;
        }

        // With a selection showing, the down is hit-tested against it first. Touching outside (0)
        // clears the selection and the popup and ends the gesture; touching a handle or the
        // selected line keeps the gesture in the selection branch below.
        if (event.getAction() == MotionEvent.ACTION_DOWN && SelectionHandleManager.getInstance().hasSelection()) {
            selectedHandle = SelectionHandleManager.getInstance().hitTest((int) event.getX(),
                    (int) event.getY());
            if (selectedHandle == 0) {
                SelectionHandleManager.getInstance().clearSelection();
                hideMarkPopup();
                invalidate();
                isHandle = false;
            }
        } else if (selectedHandle > 0
                && (event.getAction() == MotionEvent.ACTION_MOVE || event
                .getAction() == MotionEvent.ACTION_UP)) {
            int adjustedY = 0;
            if (selectedHandle != LINE_CLICKED) {
                if (selectedHandle == 1) {
                    adjustedY = (int) event.getY()
                            - markTopBitmap.getHeight() / 2;
                } else if (selectedHandle == 2) {
                    adjustedY = (int) event.getY()
                            + markTopBitmap.getHeight() / 2;
                }
                // The handle follows the finger shifted by one handle height: down the screen for
                // handle 1, up for handle 2. With a 40 px handle and the finger at y = 500, handle
                // 1 is moved to 540 and handle 2 to 460.
                SelectionHandleManager.getInstance()
                        .moveHandle(selectedHandle,
                                (int) event.getX(),
                                (int) event.getY()
                                        + (selectedHandle == 1 ? markTopBitmap.getHeight() : -markTopBitmap.getHeight()));
                invalidate();
            }
            // The popup hides while a handle moves and is placed again at release against the new
            // selection bounds.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                hideMarkPopup();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                showMarkPopup();
            }

        } else {
            // A down while a turn is still running. Outside curl mode the gesture is refused. In
            // curl mode, with slot 2 in state 1 or 2, the curl is stopped and finished at once: a
            // positive offset with a positive scroller target goes to the previous page, a
            // negative one with a negative target to the next, and any other pairing stays on the
            // page. The offsets are then reset so the new gesture starts from rest.
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && scrollOffset != 0) {
                if (animType != DISMISSING) {
                    return false;
                }
                if (PageBitmapSlot.getSlot(2).state == 1
                        || PageBitmapSlot.getSlot(2).state == 2) {
                    pageTurner.stopAnimation();
                    backgroundEnabled = true;
                    if (scrollOffset > 0
                            && pageTurner.scroller.getFinalX() > 0) {
                        previousPage();
                    } else if (scrollOffset < 0
                            && pageTurner.scroller.getFinalX() < 0) {
                        nextPage();
                    }
                    scrollOffset = 0;
                    lastScrollOffset = 0;
                }
            }

            // Records the start point used by the drag distance, direction and tap tests.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = (int) event.getX();
                downY = (int) event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // The up that ends a long press goes to the gesture detector and is not treated as
                // a tap or swipe, so the new selection and its popup stay on screen.
                if (longPressActive) {
                    longPressActive = false;
                    gestureDetector.onTouchEvent(event);
                    return false;
                }
                // A release with no turn started is a tap only if both maximum movements stayed
                // under the threshold; at density 2 that is under 20 px each way. handleContentTap
                // runs first, and onPageClick fires only when no image, exam item, exercise or
                // mark under the finger took the tap.
                if (scrollOffset == 0) {
                    if (maxMoveX < swipeThreshold * ReadStyle.density
                            && maxMoveY < swipeThreshold * ReadStyle.density
                            && !handleContentTap(
                            SelectionHandleManager.getInstance().findElementsAt(getContext(),
                                    (int) event.getX(), (int) event.getY()),
                            (int) event.getY())
                            && actionListener != null) {
                        actionListener.onPageClick();
                    }
                } else {
                    // A release after a drag: FLIPPING runs the slide to its end through
                    // settleSwipe, DISMISSING lets pageTurner continue the curl, and the instant
                    // mode switches pages right away.
                    if (animType == FLIPPING) {
                        settleSwipe();
                    } else if (animType == DISMISSING) {
                        pageTurner.handleTouch(this, event, scrollOffset);
                    } else {
                        // Instant mode, forward: when the book is not bought, the page is the last
                        // of its chapter (pages.size() - 1 <= pageIndex, for example index 9 of
                        // 10), a next chapter exists and it is not free, the listener gets
                        // onPageChanged(true) and the page stays. FLIPPING and DISMISSING make the
                        // same check when the drag starts.
                        if (scrollOffset < 0) {
                            if (!ReadActivity.isBuy
                                    && ((BookChapter) BookDataManager
                                    .getInstance()
                                    .getChapters()
                                    .get(htmlIndex)).pages.size() - 1 <= pageIndex
                                    && BookDataManager.getInstance().getChapters()
                                    .size() > htmlIndex + 1
                                    && !((BookChapter) BookDataManager
                                    .getInstance()
                                    .getChapters()
                                    .get(htmlIndex + 1)).isFree) {
                                actionListener.onPageChanged(true);
                                backgroundEnabled = true;
                                scrollOffset = 0;
                                lastScrollOffset = 0;
                                return false;
                            }
                            nextPage();
                        } else if (scrollOffset > 0) {
                            previousPage();
                        }
                        // Offsets return to 0 so onDraw shows the newly loaded current slot at
                        // rest.
                        scrollOffset = 0;
                        lastScrollOffset = 0;
                        invalidate();
                    }
                }

            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // During a long press the finger may move without starting a swipe.
                if (longPressActive) {
                    return true;
                }
                // Keeps the largest absolute distance from the down point on each axis for this
                // gesture.
                maxMoveX = (int) (maxMoveX > Math.abs(downX - event.getX()) ? maxMoveX
                        : Math.abs(downX - event.getX()));
                maxMoveY = (int) (maxMoveY > Math.abs(downY - event.getY()) ? maxMoveY
                        : Math.abs(downY - event.getY()));

                // Instant mode. The first move past the threshold picks the direction: right needs
                // slot 1, left needs slot 3, in state 1 or 2. A slot in state 3 schedules a retry
                // message 300 ms later and refuses the gesture; any other state leaves the offset
                // at 0, so no turn starts.
                if (animType == 0) {
                    if (scrollOffset == 0) {
                        if (event.getX() - downX > swipeThreshold
                                * ReadStyle.density) {
                            if (PageBitmapSlot.getSlot(1).state == 1
                                    || PageBitmapSlot.getSlot(1).state == 2) {
                                scrollOffset = (int) (event.getX() - downX);
                            } else if (PageBitmapSlot.getSlot(1).state == 3) {
                                animHandler.removeMessages(READY_TO_PREV);
                                animHandler.sendEmptyMessageDelayed(
                                        READY_TO_PREV, 300);
                                return false;
                            }
                        } else if (event.getX() - downX < -swipeThreshold
                                * ReadStyle.density) {
                            if (PageBitmapSlot.getSlot(3).state == 1
                                    || PageBitmapSlot.getSlot(3).state == 2) {
                                scrollOffset = (int) (event.getX() - downX);
                            } else if (PageBitmapSlot.getSlot(3).state == 3) {
                                animHandler.removeMessages(READY_TO_NEXT);
                                animHandler.sendEmptyMessageDelayed(
                                        READY_TO_NEXT, 300);
                                return false;
                            }
                        }
                    } else if (scrollOffset > 0) {
                        // Once a direction is chosen the offset follows the finger but cannot
                        // change sign: moving back past the down point clamps it to 1 or -1. A
                        // rightward drag that returns to 5 px left of the start gives -5, stored
                        // as 1, so the release still turns to the previous page.
                        scrollOffset = (int) (event.getX() - downX);
                        if (scrollOffset <= 0) {
                            scrollOffset = 1;
                        }
                    } else if (scrollOffset < 0) {
                        scrollOffset = (int) (event.getX() - downX);
                        if (scrollOffset >= 0) {
                            scrollOffset = -1;
                        }
                    }

                } else if (animType == FLIPPING) {
                    // FLIPPING uses the same start rules as the instant mode but also picks the
                    // two bitmaps: going back, slot 1 slides in over slot 2; going forward, slot 2
                    // slides away off slot 3.
                    if (scrollOffset == 0) {
                        if (event.getX() - downX > swipeThreshold
                                * ReadStyle.density) {
                            if (PageBitmapSlot.getSlot(1).state == 1
                                    || PageBitmapSlot.getSlot(1).state == 2) {
                                slidingPageBitmap = PageBitmapSlot.getSlot(1).bitmap;
                                staticPageBitmap = PageBitmapSlot.getSlot(2).bitmap;
                                scrollOffset = (int) (event.getX() - downX);
                            } else if (PageBitmapSlot.getSlot(1).state == 3) {
                                animHandler.removeMessages(READY_TO_PREV);
                                animHandler.sendEmptyMessageDelayed(
                                        READY_TO_PREV, 300);
                                return false;
                            }
                        } else if (event.getX() - downX < -swipeThreshold
                                * ReadStyle.density) {
                            // Paid-chapter check before the slide starts; ignoreNextTouch drops
                            // the rest of this gesture so it cannot start a new drag.
                            if (!ReadActivity.isBuy
                                    && ((BookChapter) BookDataManager.getInstance().getChapters()
                                    .get(htmlIndex)).pages.size() - 1 <= pageIndex
                                    && BookDataManager.getInstance().getChapters()
                                    .size() > htmlIndex + 1
                                    && !((BookChapter) BookDataManager.getInstance().getChapters()
                                    .get(htmlIndex + 1)).isFree) {
                                actionListener.onPageChanged(true);
                                backgroundEnabled = true;
                                scrollOffset = 0;
                                lastScrollOffset = 0;
                                ignoreNextTouch = true;
                                return false;
                            }
                            if (PageBitmapSlot.getSlot(3).state == 1
                                    || PageBitmapSlot.getSlot(3).state == 2) {
                                slidingPageBitmap = PageBitmapSlot.getSlot(2).bitmap;
                                staticPageBitmap = PageBitmapSlot.getSlot(3).bitmap;
                                scrollOffset = (int) (event.getX() - downX);
                            } else if (PageBitmapSlot.getSlot(3).state == 3) {
                                animHandler.removeMessages(READY_TO_NEXT);
                                animHandler.sendEmptyMessageDelayed(
                                        READY_TO_NEXT, 300);
                                return false;
                            }
                        }
                    } else if (scrollOffset > 0) {
                        scrollOffset = (int) (event.getX() - downX);
                        if (scrollOffset <= 0) {
                            scrollOffset = 1;
                        }
                    } else if (scrollOffset < 0) {
                        scrollOffset = (int) (event.getX() - downX);
                        if (scrollOffset >= 0) {
                            scrollOffset = -1;
                        }
                    }
                    // Redraws only when the offset changed, so moves that land on the same whole
                    // pixel cost nothing.
                    if (lastScrollOffset != scrollOffset) {
                        lastScrollOffset = scrollOffset;
                        invalidate();
                    }
                } else if (animType == DISMISSING) {
                    // DISMISSING. Before a curl starts, a neighbour slot in state 2 skips the
                    // animation: the page changes at once and the rest of the gesture is ignored.
                    if (scrollOffset == 0) {
                        if (event.getX() - downX > swipeThreshold
                                * ReadStyle.density) {
                            if (PageBitmapSlot.getSlot(1).state == 1
                                    || PageBitmapSlot.getSlot(1).state == 2) {
                                if (PageBitmapSlot.getSlot(1).state == 2) {
                                    previousPage();
                                    invalidate();
                                    ignoreNextTouch = true;
                                    return false;
                                }
                                // Sets up a backward curl with the previous page over the current
                                // one. pageTurner receives the pair only when both bitmaps exist,
                                // then gets the start point and this first move.
                                slidingPageBitmap = PageBitmapSlot.getSlot(1).bitmap;
                                staticPageBitmap = PageBitmapSlot.getSlot(2).bitmap;
                                scrollOffset = (int) (event.getX() - downX);
                                if (slidingPageBitmap != null
                                        && staticPageBitmap != null) {
                                    pageTurner.setBitmaps(slidingPageBitmap,
                                            staticPageBitmap);
                                    invalidate();
                                }
                                pageTurner.setStartPoint(event.getX(),
                                        event.getY(), scrollOffset);
                                pageTurner.handleTouch(this, event,
                                        scrollOffset);
                            } else if (PageBitmapSlot.getSlot(1).state == 3) {
                                animHandler.removeMessages(READY_TO_PREV);
                                animHandler.sendEmptyMessageDelayed(
                                        READY_TO_PREV, 300);
                                return false;
                            }
                        } else if (event.getX() - downX < -swipeThreshold
                                * ReadStyle.density) {
                            if (PageBitmapSlot.getSlot(3).state == 1
                                    || PageBitmapSlot.getSlot(3).state == 2) {
                                // Paid-chapter check for the curl mode, made before the state-2
                                // shortcut so a blocked chapter is not entered by either path.
                                if (!ReadActivity.isBuy
                                        && ((BookChapter) BookDataManager
                                        .getInstance()
                                        .getChapters()
                                        .get(htmlIndex)).pages.size() - 1 <= pageIndex
                                        && BookDataManager.getInstance()
                                        .getChapters()
                                        .size() > htmlIndex + 1
                                        && !((BookChapter) BookDataManager
                                        .getInstance()
                                        .getChapters()
                                        .get(htmlIndex + 1)).isFree) {
                                    actionListener.onPageChanged(true);
                                    backgroundEnabled = true;
                                    scrollOffset = 0;
                                    lastScrollOffset = 0;
                                    ignoreNextTouch = true;
                                    return false;
                                }
                                if (PageBitmapSlot.getSlot(3).state == 2) {
                                    nextPage();
                                    invalidate();
                                    ignoreNextTouch = true;
                                    return false;
                                }
                                // Forward curl: the current page curls away over the next page.
                                slidingPageBitmap = PageBitmapSlot.getSlot(2).bitmap;
                                staticPageBitmap = PageBitmapSlot.getSlot(3).bitmap;
                                scrollOffset = (int) (event.getX() - downX);
                                if (slidingPageBitmap != null
                                        && staticPageBitmap != null) {
                                    pageTurner.setBitmaps(slidingPageBitmap,
                                            staticPageBitmap);
                                    invalidate();
                                }
                                pageTurner.setStartPoint(event.getX(),
                                        event.getY(), scrollOffset);
                                pageTurner.handleTouch(this, event,
                                        scrollOffset);
                            } else if (PageBitmapSlot.getSlot(3).state == 3) {
                                animHandler.removeMessages(READY_TO_NEXT);
                                animHandler.sendEmptyMessageDelayed(
                                        READY_TO_NEXT, 300);
                                return false;
                            }
                        }
                    } else if (scrollOffset > 0) {
                        scrollOffset = (int) (event.getX() - downX);
                        if (scrollOffset <= 0) {
                            scrollOffset = 1;
                        }
                        // After the curl has started, every move updates the clamped offset and
                        // passes it to pageTurner.
                        pageTurner.handleTouch(this, event, scrollOffset);
                    } else if (scrollOffset < 0) {
                        scrollOffset = (int) (event.getX() - downX);
                        if (scrollOffset >= 0) {
                            scrollOffset = -1;
                        }
                        pageTurner.handleTouch(this, event, scrollOffset);
                    }
                }
            }
            // Every event outside the selection branch also reaches the gesture detector, which is
            // how onLongPress fires while paging is handled above.
            gestureDetector.onTouchEvent(event);
        }
        return isHandle;
    }

    /**
     * Moves one page forward and loads the matching slots. When slot 3's state is not 1, it goes
     * straight to page 0 of the next chapter. Otherwise it steps within the chapter if a page
     * remains, or to page 0 of the next chapter when one exists; on the last page of the last
     * chapter nothing changes. Page 4 of a 5-page chapter 1 of 3 becomes chapter 2, page 0.
     */
    public void nextPage() {
        if (PageBitmapSlot.getSlot(3).state != 1) {
            // Marks found for one page are cleared on every move; bookmarkPids is per chapter, so
            // it is cleared only when the chapter changes.
            selectedMarkKeys = "";
            bookmarkPids = null;
            // setHtmlIndex runs before setPageIndex because setPageIndex loads caches and slots
            // for whatever chapter is current.
            setHtmlIndex(htmlIndex + 1);
            setPageIndex(0);
            // Keeps BookDataManager's own chapter index in step with the view's.
            BookDataManager.getInstance().setChapterIndex(htmlIndex);
            actionListener.onPageChanged(false);
        } else if (BookDataManager.getInstance().getChapters()
                .get(htmlIndex).pages.size() - 1 > pageIndex) {
            selectedMarkKeys = "";
            setPageIndex(pageIndex + 1);
            actionListener.onPageChanged(false);
        } else if (BookDataManager.getInstance().getChapters().size() - 1 > htmlIndex
                && BookDataManager.getInstance().getChapters().get(htmlIndex).pages
                .size() > 0) {
            selectedMarkKeys = "";
            bookmarkPids = null;
            setHtmlIndex(htmlIndex + 1);
            setPageIndex(0);
            BookDataManager.getInstance().setChapterIndex(htmlIndex);
            actionListener.onPageChanged(false);
        }
    }

    /**
     * Mirror of nextPage. A slot 1 state other than 1 goes to page 0 of the previous chapter;
     * otherwise it steps back within the chapter, or from page 0 to the last page of the previous
     * chapter. That last page is counted after htmlIndex has been decremented, so a previous
     * chapter of 7 pages gives pageIndex 6.
     */
    public void previousPage() {
        if (PageBitmapSlot.getSlot(1).state != 1) {
            selectedMarkKeys = "";
            bookmarkPids = null;
            setHtmlIndex(htmlIndex - 1);
            setPageIndex(0);
            BookDataManager.getInstance().setChapterIndex(htmlIndex);
            actionListener.onPageChanged(false);
        } else if (pageIndex > 0) {
            selectedMarkKeys = "";
            setPageIndex(pageIndex - 1);
            actionListener.onPageChanged(false);
        } else if (htmlIndex > 0
                && BookDataManager.getInstance().getChapters()
                .get(htmlIndex).pages.size() > 0) {
            selectedMarkKeys = "";
            bookmarkPids = null;
            setHtmlIndex(htmlIndex - 1);
            setPageIndex(BookDataManager
                    .getInstance()
                    .getChapters()
                    .get(htmlIndex)
                    .getPages(getContext()).size() - 1);
            BookDataManager.getInstance().setChapterIndex(htmlIndex);
            actionListener.onPageChanged(false);
        }
    }

    /**
     * Apart from onLongPress the detector callbacks do nothing and return false, leaving taps,
     * scrolls and flings to onTouchEvent.
     */
    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // A long press starts a selection only if the finger has barely moved sideways;
        // longPressActive then keeps the following moves from paging, and the popup is shown for
        // the new selection.
        if (maxMoveX < swipeThreshold * ReadStyle.density) {
            longPressActive = true;
            SelectionHandleManager.getInstance().startSelection((int) e.getX(), (int) e.getY());
            invalidate();
            showMarkPopup();
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    /**
     * Detaches the mark popup from whatever parent holds it; nothing happens when it was never
     * created or is not attached.
     */
    final void hideMarkPopup() {
        if (markPopupView != null && markPopupView.getParent() != null) {
            ((ViewGroup) markPopupView.getParent()).removeView(markPopupView);
        }
    }

    /**
     * Shows the ask, note, highlight and line buttons next to the current selection. The popup is
     * inflated once with all four buttons sharing popupClickListener, then added full size to this
     * view's parent, which must be a ViewGroup, and placed purely through its padding.
     */
    private void showMarkPopup() {
        if (SelectionHandleManager.getInstance().hasSelection()) {
            int startX = (SelectionHandleManager.getInstance().startX + SelectionHandleManager
                    .getInstance().endX) / 2;
            int startY = SelectionHandleManager.getInstance().startY;
            int endY = SelectionHandleManager.getInstance().endY;
            if (markPopupView == null) {
                markPopupView = (LinearLayout) LayoutInflater.from(
                        getContext()).inflate(R.layout.view_popview, null);
                markPopupView.findViewById(R.id.ask_btn).setOnClickListener(
                        popupClickListener);
                markPopupView.findViewById(R.id.note_btn).setOnClickListener(
                        popupClickListener);
                markPopupView.findViewById(R.id.high_btn).setOnClickListener(
                        popupClickListener);
                markPopupView.findViewById(R.id.line_btn).setOnClickListener(
                        popupClickListener);
            }
            if (markPopupView.getParent() == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // Popup size in pixels; at density 2 it is 570 by 120.
                int pw = (int) (285.0F * ReadStyle.density);
                int ph = (int) (60.0F * ReadStyle.density);
                // A selection shorter than the popup: if its vertical centre is in the top half of
                // the view, the popup goes below it, under the bottom handle; otherwise above it
                // at startY - ph - handle height. Horizontally it is centred on the selection's
                // middle X but pinned to 0 or to width - pw near the sides. At density 2 with
                // startX 100, 100 - 285 is negative, so it sits at x = 0.
                if (endY - startY < ph) {
                    if (startY + endY < getHeight()) {
                        if (startX - pw / 2 < 0) {
                            markPopupView.setPadding(0, endY
                                    + markBottomBitmap.getHeight(), 0, 0);
                        } else if (pw / 2 + startX > getWidth()) {
                            markPopupView.setPadding(
                                    getWidth() - pw,
                                    endY + markBottomBitmap.getHeight(), 0, 0);
                        } else {
                            markPopupView.setPadding(startX - pw / 2, endY
                                    + markBottomBitmap.getHeight(), 0, 0);
                        }
                    } else if (startX - pw / 2 < 0) {
                        markPopupView.setPadding(0, startY - ph
                                - markBottomBitmap.getHeight(), 0, 0);
                    } else if (pw / 2 + startX > getWidth()) {
                        markPopupView.setPadding(getWidth() - pw, startY - ph
                                - markBottomBitmap.getHeight(), 0, 0);
                    } else {
                        markPopupView.setPadding(startX - pw / 2, startY - ph
                                - markBottomBitmap.getHeight(), 0, 0);
                    }
                } else {
                    // A selection at least as tall as the popup gets it centred on the view
                    // horizontally and on the selection's middle vertically, over the text.
                    markPopupView.setPadding(getWidth() / 2 - pw / 2, startY
                            + (endY - startY) / 2 - ph / 2, 0, 0);
                }
                ((ViewGroup) getParent()).addView(markPopupView, params);
            }
        }
    }

    /**
     * Turns the current selection into a note with the given text. createMark returns null when
     * there is nothing to mark, and then nothing is stored. The mark is added to the shared
     * PageNavCache list and saved, a separate NoteRecord with a fresh random id and the chapter's
     * section is saved, and refreshPageCache rebuilds the page slots from the updated caches.
     */
    public void addNote(String content) {
        MarkRecord record = SelectionHandleManager.getInstance().createMark(getUid(),
                MarkRecord.TYPE_NOTE);
        if (record != null) {
            record.content = content;
            record.htmlIndex = htmlIndex;
            record.type = MarkRecord.TYPE_NOTE;
            PageNavCache.getInstance().marks.add(record);
            this.noteRepository.saveMark(record);
            NoteRecord noteRecord = new NoteRecord();
            noteRecord.setStartPid(record.startPid);
            noteRecord
                    .setBookInfo(BookDataManager.getInstance().bookInfo);
            noteRecord.setEndPid(record.endPid);
            noteRecord.setStartIndex(record.startIndex);
            noteRecord.setContent(content);
            noteRecord.setNoteId(UUID.randomUUID().toString());
            noteRecord.setEndIndex(record.endIndex);
            noteRecord.setSectionId(BookDataManager.getInstance().getChapters()
                    .get(getHtmlIndex()).sectionId);
            noteRecord
                    .setSectionName(BookDataManager.getInstance().getChapters()
                            .get(getHtmlIndex()).sectionName);
            noteRecord.setSelectedText(record.selectedText);
            this.noteRepository.saveNote(noteRecord);
            SelectionHandleManager.getInstance().clearSelection();
            refreshPageCache();
            invalidate();
        }
    }

    /**
     * Resolves a tap from the map findElementsAt builds for the touched point. Entries are tried
     * in a fixed order: image (key 5), exam paper id (6), question id (7), exercise (9), then
     * note, highlight, wave-line and FAQ keys. Returns true when the tap was used and false only
     * when none of these is present, which lets onTouchEvent report a plain page click; y places
     * the delete popup.
     */
    private boolean handleContentTap(
            Map<Integer, Object> map, int y) {
        boolean isContentProcessed = false;
        Object imageObj = map.get(5);
        ImageElement imageElement = null;
        if (imageObj instanceof ImageElement) {
            imageElement = (ImageElement) imageObj;
        }
        // An image needs a src longer than 3 characters; one already on disk opens in a dialog
        // that is created once and reused.
        if (imageElement != null
                && HttpUtils.isNotEmpty(imageElement.src)
                && imageElement.src.length() > 3) {
            if (imageElement.downloaded) {
                // The local path is the bought or cached root, the book id, and src minus its
                // first two characters: src "../img/a.png" gives root + "/" + bookId +
                // "/img/a.png".
                String imagePath = (ReadActivity.isBuy ? ReadActivity.sdBookRootPath
                        : ReadActivity.sdBookRootPathCache)
                        + "/"
                        + ReadActivity.bookId
                        + imageElement.src
                        .substring(2);
                if (imageDialog == null) {
                    imageDialog = new ImageViewDialog(
                            getContext(), this);
                }
                imageDialog.show(imagePath);
            } else {
                // Not yet on disk: with a network, the image is downloaded from serverUrl plus src
                // with every "../" removed, into the same place the open path points at, under the
                // name chapter index + "-" + pid; chapter 4 and pid p1 give "4-p1". The result
                // comes back through onDownloadResult.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(),
                            "图片获取中..."
                            , Toast.LENGTH_SHORT).show();
                    String filename = htmlIndex
                            + "-"
                            + imageElement.pid;
                    String serverUrl = imageElement.serverUrl;
                    String srcPath = imageElement.src.replace("../", "");
                    String url = serverUrl + srcPath;

                    String savePath = (ReadActivity.isBuy ? ReadActivity.sdBookRootPath
                            : ReadActivity.sdBookRootPathCache)
                            + "/"
                            + ReadActivity.bookId
                            + "/"
                            + srcPath;
                    ReadEventManager.getInstance().download(filename, url,
                            savePath);
                } else {
                    Toast.makeText(getContext(), "亲，请检查您的网络！",
                            Toast.LENGTH_SHORT).show();
                }
            }
            isContentProcessed = true;
        } else {
            // A paper id opens ExamPagerActivity for the whole paper with this chapter's ids and
            // names. The section id is sent empty when it is missing or equal to the chapter id.
            String paperId = "";
            Object paperObj = map.get(6);
            if (paperObj instanceof String) {
                paperId = (String) paperObj;
            }
            if (HttpUtils.isNotEmpty(paperId)) {
                Intent intent = new Intent(getContext(),
                        ExamPagerActivity.class);
                intent.putExtra("chapterID",
                        BookDataManager.getInstance().getChapters()
                                .get(htmlIndex).chapterId);
                String sectionId = BookDataManager.getInstance()
                        .getChapters().get(htmlIndex).sectionId;
                if (!HttpUtils.isNotEmpty(sectionId)
                        || sectionId
                        .equals(BookDataManager.getInstance()
                                .getChapters().get(htmlIndex).chapterId)) {
                    sectionId = "";
                }
                intent.putExtra("sectionID", sectionId);
                intent.putExtra("paperID", paperId);
                intent.putExtra("subjectName",
                        BookDataManager.getInstance().getChapters()
                                .get(htmlIndex).subjectName);
                intent.putExtra("ebookID", ReadActivity.bookId);
                intent.putExtra("sectionName",
                        BookDataManager.getInstance().getChapters()
                                .get(htmlIndex).sectionName);
                intent.putExtra("source_type", 11);
                ((Activity) getContext()).startActivityForResult(intent, 1987);
                isContentProcessed = true;
            } else {
                String questionId = "";
                Object questionObj = map.get(7);
                if (questionObj instanceof String) {
                    questionId = (String) questionObj;
                }
                // A single question opens the same activity with questionID in place of paperID
                // and the same section id rule, written inline.
                if (HttpUtils.isNotEmpty(questionId)) {
                    Intent intent = new Intent(getContext(),
                            ExamPagerActivity.class);
                    intent.putExtra("chapterID",
                            BookDataManager.getInstance().getChapters()
                                    .get(htmlIndex).chapterId);
                    String sectionId = BookDataManager.getInstance()
                            .getChapters().get(htmlIndex).sectionId;
                    intent.putExtra(
                            "sectionID",
                            HttpUtils.isNotEmpty(sectionId)
                                    && !sectionId
                                    .equals(BookDataManager
                                            .getInstance().getChapters()
                                            .get(htmlIndex).chapterId) ? sectionId
                                    : "");
                    intent.putExtra("questionID", questionId);
                    intent.putExtra("subjectName",
                            BookDataManager.getInstance().getChapters()
                                    .get(htmlIndex).subjectName);
                    intent.putExtra("ebookID", ReadActivity.bookId);
                    intent.putExtra("sectionName",
                            BookDataManager.getInstance().getChapters()
                                    .get(htmlIndex).sectionName);
                    intent.putExtra("source_type", 11);
                    ((Activity) getContext()).startActivityForResult(
                            intent, 1987);
                    isContentProcessed = true;
                } else {
                    Object exerciseObj = map.get(9);
                    ExerciseElement exerciseElement;
                    if (exerciseObj instanceof ExerciseElement) {
                        exerciseElement = (ExerciseElement) exerciseObj;
                    } else {
                        exerciseElement = null;
                    }
                    // Exercises open through ExerciseLauncher with the view's original context.
                    if (exerciseElement != null) {
                        new ExerciseLauncher(appContext).open(exerciseElement);
                        isContentProcessed = true;
                    } else {
                        // Mark keys come as strings, one per kind; a missing or non-string entry
                        // counts as empty. With all four empty the tap is not used.
                        Object noteObj = map.get(MarkRecord.TYPE_NOTE);
                        String noteKeys = noteObj instanceof String ? (String) noteObj : "";
                        Object highObj = map.get(MarkRecord.TYPE_HIGHLIGHT);
                        String highlightKeys = highObj instanceof String ? (String) highObj : "";
                        Object lineObj = map.get(MarkRecord.TYPE_WAVE);
                        String lineKeys = lineObj instanceof String ? (String) lineObj : "";
                        Object faqObj = map.get(MarkRecord.TYPE_FAQ);
                        String faqKeys = faqObj instanceof String ? (String) faqObj : "";
                        if (!HttpUtils.isNotEmpty(noteKeys)
                                && !HttpUtils.isNotEmpty(highlightKeys)
                                && !HttpUtils.isNotEmpty(lineKeys)
                                && !HttpUtils.isNotEmpty(faqKeys)) {
                            isContentProcessed = false;
                        } else if (HttpUtils.isNotEmpty(noteKeys)
                                && !HttpUtils.isNotEmpty(highlightKeys)
                                && !HttpUtils.isNotEmpty(lineKeys)
                                && !HttpUtils.isNotEmpty(faqKeys)) {
                            // Only notes: a single note is shown directly with type 1, several go
                            // to the listener as a list. A null result still counts as handled.
                            ArrayList<NoteRecord> noteList = noteRepository
                                    .getNotes(noteKeys);
                            if (noteList != null) {
                                if (noteList.size() == 1) {
                                    actionListener.showNote(1, noteList.get(0));
                                } else {
                                    actionListener.showNoteList(noteList);
                                }
                            }
                            isContentProcessed = true;
                        } else if (HttpUtils.isNotEmpty(faqKeys)
                                && !HttpUtils.isNotEmpty(highlightKeys)
                                && !HttpUtils.isNotEmpty(lineKeys)
                                && !HttpUtils.isNotEmpty(noteKeys)) {
                            // Only FAQs: a single one opens FaqDetailActivity, several go to the
                            // listener as a list.
                            ArrayList<Faq> faqs = noteRepository.getFaqs(faqKeys);
                            if (faqs != null) {
                                if (faqs.size() == 1) {
                                    Intent intent = new Intent(getContext(),
                                            FaqDetailActivity.class);
                                    intent.putExtra("faq", faqs.get(0));
                                    ((Activity) appContext).startActivityForResult(intent, 1987);
                                } else {
                                    actionListener.showFaqList(faqs);
                                }
                            }
                            isContentProcessed = true;
                        } else {
                            // Any mix of kinds, or highlights or lines alone, shows the delete
                            // popup with one row per kind present.
                            LinearLayout lookNote;
                            LinearLayout deleteHigh;
                            LinearLayout deleteLine;
                            TextView lookFaq;
                            View line1;
                            View line2;
                            View line3;
                            // The popup is inflated once and reused, so every row is hidden and
                            // every separator shown again before this tap's kinds are applied;
                            // each visible row carries its keys in its tag for popupClickListener.
                            if (deletePopupView == null) {
                                deletePopupView = (LinearLayout) LayoutInflater
                                        .from(getContext()).inflate(
                                                R.layout.view_delview, null);
                            }
                            lookNote = (LinearLayout) deletePopupView
                                    .findViewById(R.id.look_note);
                            lookFaq = (TextView) deletePopupView
                                    .findViewById(R.id.look_faq);
                            deleteHigh = (LinearLayout) deletePopupView
                                    .findViewById(R.id.delete_high);
                            deleteLine = (LinearLayout) deletePopupView
                                    .findViewById(R.id.delete_wave);
                            line1 = deletePopupView
                                    .findViewById(R.id.look_note_line);
                            line2 = deletePopupView
                                    .findViewById(R.id.delete_high_line);
                            line3 = deletePopupView
                                    .findViewById(R.id.delete_wave_line);
                            line1.setVisibility(View.VISIBLE);
                            line2.setVisibility(View.VISIBLE);
                            line3.setVisibility(View.VISIBLE);
                            lookNote.setVisibility(View.GONE);
                            lookFaq.setVisibility(View.GONE);
                            deleteHigh.setVisibility(View.GONE);
                            deleteLine.setVisibility(View.GONE);
                            lookNote.setOnClickListener(popupClickListener);
                            lookFaq.setOnClickListener(popupClickListener);
                            deleteHigh.setOnClickListener(popupClickListener);
                            deleteLine.setOnClickListener(popupClickListener);
                            deletePopupView.setOnClickListener(popupClickListener);
                            // A view can have only one parent, so a popup still attached from an
                            // earlier tap is removed before it is added again.
                            if (deletePopupView.getParent() != null) {
                                ((ViewGroup) deletePopupView.getParent()).removeView(deletePopupView);
                            }
                            // lastShow records whether a row above has been shown. The first
                            // visible row hides its own separator and later ones keep theirs: with
                            // only a highlight and a line, line2 is hidden and line3 stays. The
                            // wave row hides line3 only when it is the first row.
                            boolean lastShow;

                            if (HttpUtils.isNotEmpty(faqKeys)) {
                                lastShow = true;
                                lookFaq.setVisibility(View.VISIBLE);
                                lookFaq.setTag(faqKeys);
                            } else {
                                lastShow = false;
                            }
                            if (HttpUtils.isNotEmpty(noteKeys)) {
                                if (!lastShow) {
                                    lastShow = true;
                                    line1.setVisibility(View.GONE);
                                }
                                lookNote.setVisibility(View.VISIBLE);
                                lookNote.setTag(noteKeys);
                            }
                            if (HttpUtils.isNotEmpty(highlightKeys)) {
                                if (!lastShow) {
                                    lastShow = true;
                                    line2.setVisibility(View.GONE);
                                }
                                deleteHigh.setVisibility(View.VISIBLE);
                                deleteHigh.setTag(highlightKeys);
                            }
                            if (HttpUtils.isNotEmpty(lineKeys)) {
                                deleteLine.setVisibility(View.VISIBLE);
                                deleteLine.setTag(lineKeys);
                                if (!lastShow) {
                                    line3.setVisibility(View.GONE);
                                }
                            }
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);
                            // Top padding equal to the tap's Y puts the popup rows at the touched
                            // line.
                            deletePopupView.setPadding(0, y, 0, 0);
                            ((ViewGroup) getParent()).addView(deletePopupView,
                                    params);
                            isContentProcessed = true;
                        }
                    }
                }
            }
        }
        return isContentProcessed;
    }

    /**
     * Detaches the delete popup from this view's parent.
     */
    public void removeDeletePopup() {
        ((ViewGroup) getParent()).removeView(deletePopupView);
    }

    /**
     * Teardown: an open menu is closed and progress saved while chapter data is still there, then
     * the handle bitmaps are recycled and the shared selection, page slot and event managers
     * released. The handle bitmaps are null afterwards, and the selection code reads their
     * heights, so the view must not handle selection after this.
     */
    public void release() {
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
        saveProgress();
        if (markTopBitmap != null) {
            markTopBitmap.recycle();
            markTopBitmap = null;
        }
        if (markBottomBitmap != null) {
            markBottomBitmap.recycle();
            markBottomBitmap = null;
        }
        SelectionHandleManager.releaseAll();
        PageBitmapSlot.releaseAll();
        ReadEventManager.getInstance().release();
    }

    public void logStop() {
        // Logs the stop event unless skipStopLog is set.
        if (!skipStopLog) {
            Logger.log("ReadView", "-------  onstop  ------");
        }
    }

    public void pauseReading() {
    }

    public void clearStopLogFlag() {
        skipStopLog = false;
    }

    /**
     * Must be called before any page turn; see actionListener.
     */
    public void setReadViewActionListener(ReadViewListener listener) {
        actionListener = listener;
    }

    /**
     * Saves reading progress for the current user and book: the page's first block and offset as
     * "block:offset", and the page label. Every index is checked first, so nothing is saved before chapters and
     * pages are loaded.
     */
    public void saveProgress() {
        String pageLabel;
        if (htmlIndex >= 0
                && pageIndex >= 0
                && BookDataManager.getInstance().getChapters() != null
                && BookDataManager.getInstance().getChapters().size() > htmlIndex
                && BookDataManager.getInstance().getChapters()
                .get(htmlIndex).pages != null
                && BookDataManager.getInstance().getChapters()
                .get(htmlIndex).pages.size() > pageIndex) {
            pageLabel = BookDataManager.getInstance().getPageLabel(getContext(), htmlIndex, pageIndex);
            // A page that starts at block 12, offset 340 is stored as "12:340", together with the
            // chapter index and the page label.
            this.noteRepository.saveProgress(getUid(),
                    ReadActivity.bookId, htmlIndex, ""
                            + BookDataManager.getInstance().getChapters()
                            .get(htmlIndex).pages
                            .get(pageIndex).startBlock + ":" + BookDataManager.getInstance()
                            .getChapters().get(htmlIndex).pages.get(pageIndex).startOffset, pageLabel);
        }
    }

    /**
     * Adds a bookmark for the current page when selectedMarkKeys is empty, otherwise deletes the
     * bookmarks listed in it. collectSelectedMarks fills that field, so its result for the current
     * page decides which path runs; with it empty this always adds.
     */
    public void toggleBookmark() {
        List<PageUnit> pages = null;
        List<ContentBlock> blocks = null;
        // Any failure loading the chapter's pages or blocks leaves them null, and the method then
        // does nothing.
        try {
            pages = BookDataManager.getInstance().getChapters()
                    .get(htmlIndex).getPages(getContext());
            blocks = BookDataManager.getInstance().getChapters()
                    .get(htmlIndex).getBlocks(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pages != null && pages.size() != 0
                && blocks != null && blocks.size() != 0
                && pageIndex >= 0 && pageIndex < pages.size()) {
            if (!HttpUtils.isNotEmpty(selectedMarkKeys)) {
                int blockIndex = 0;
                int startBlock = BookDataManager.getInstance().getChapters()
                        .get(htmlIndex).pages.get(pageIndex).startBlock;
                int startOffset = BookDataManager.getInstance().getChapters()
                        .get(htmlIndex).pages.get(pageIndex).startOffset;
                Bookmark bookmark = new Bookmark();
                bookmark.setBookId(ReadActivity.bookId);
                bookmark.setPageLabel(BookDataManager.getInstance()
                        .getPageLabel(getContext(), htmlIndex, pageIndex));
                // The summary comes from the first block, at or after the page start, that is
                // non-blank text (type 0), an image (1) or a table (2). Text gives up to 50
                // characters from the page's start offset (from 0 in a later block). Offset 10 in a
                // 100-character block gives characters 10 to 59; in a 40-character block 10 to 39.
                for (blockIndex = startBlock; blockIndex < BookDataManager.getInstance().getChapters()
                        .get(htmlIndex).blockList.size(); blockIndex++) {
                    if (BookDataManager.getInstance().getChapters()
                            .get(htmlIndex).getBlocks(getContext())
                            .get(blockIndex).type == ContentBlock.TYPE_TEXT) {
                        if (HttpUtils.isNotEmpty(((TextElement) BookDataManager
                                .getInstance()
                                .getChapters()
                                .get(htmlIndex).getBlocks(getContext())
                                .get(blockIndex)).text.trim())) {
                            String text = ((TextElement) BookDataManager.getInstance().getChapters()
                                    .get(htmlIndex).getBlocks(getContext())
                                    .get(blockIndex)).text;
                            int from = blockIndex == startBlock ? startOffset : 0;
                            bookmark.setSummary(text.length() > from + 50 ? text
                                    .substring(from,
                                            from + 50)
                                    : text.substring(from,
                                    text.length()));
                            break;
                        }
                    } else if (BookDataManager.getInstance().getChapters()
                            .get(htmlIndex).getBlocks(getContext())
                            .get(blockIndex).type == ContentBlock.TYPE_IMAGE) {
                        bookmark.setSummary("图片");
                        break;
                    } else if (BookDataManager.getInstance().getChapters()
                            .get(htmlIndex).getBlocks(getContext())
                            .get(blockIndex).type == ContentBlock.TYPE_TABLE) {
                        bookmark.setSummary("表格");
                        break;
                    }
                }
                // Creation time at minute precision in the device's local time zone.
                bookmark.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm")
                        .format(new Date()));
                // The position is the pid of the page's first block plus the start offset, the
                // "pid:offset" form that collectSelectedMarks splits when matching bookmarks to
                // pages.
                bookmark.setPosition(BookDataManager.getInstance().getChapters()
                        .get(htmlIndex).getBlocks(getContext())
                        .get(startBlock).pid + ":" + startOffset);
                bookmark.setHtmlIndex(htmlIndex);
                bookmark.setUserId(getUid());
                this.noteRepository.saveBookmark(bookmark);
                // Clearing the cached list makes the next collectSelectedMarks reload it, now
                // including this bookmark.
                bookmarkPids = null;
                return;
            }
            // Deletes every bookmark listed in selectedMarkKeys for this user, book and chapter,
            // then clears both caches so the page is checked afresh.
            this.noteRepository.deleteBookmarks(getUid(), ReadActivity.bookId,
                    htmlIndex, selectedMarkKeys);
            selectedMarkKeys = "";
            bookmarkPids = null;
        }
    }

    /**
     * Reports whether the current page holds any bookmark and collects the entries into
     * selectedMarkKeys. Returns false when the chapter's pages or blocks are missing or pageIndex
     * is out of range, and true at once when keys are already collected, since they are cleared
     * only when the page or the bookmarks change.
     */
    public boolean collectSelectedMarks() {
        List<PageUnit> pages = null;
        List<ContentBlock> blocks = null;
        try {
            pages = BookDataManager.getInstance().getChapters()
                    .get(htmlIndex).getPages(getContext());
            blocks = BookDataManager.getInstance().getChapters()
                    .get(htmlIndex).getBlocks(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pages == null || pages.size() == 0) {
            return false;
        }
        if (blocks == null || blocks.size() == 0) {
            return false;
        }
        if (pageIndex < 0 || pageIndex >= pages.size()) {
            return false;
        }
        if (HttpUtils.isNotEmpty(selectedMarkKeys)) {
            return true;
        }
        // Bookmark positions for the chapter are loaded once and reused until something clears
        // them.
        if (bookmarkPids == null) {
            loadBookmarkPids();
        }
        // nextStartBlock is the first block of the next page, or -1 on the last page of the chapter.
        // On the last page, every position from the page start onward belongs to this page.
        int nextStartBlock = -1;
        // A bookmark belongs to this page when it is at or after the page start and before the
        // next page's start. In the start block its offset must be at least startOffset; in the
        // next page's start block it must be below that page's startOffset. With page start A:100,
        // next start C:0 and compareIds ordering A before B before C, A:120 and B:5 match, while
        // A:80 and C:0 do not.
        int startBlock = BookDataManager.getInstance().getChapters()
                .get(htmlIndex).pages.get(pageIndex).startBlock;
        if (BookDataManager.getInstance().getChapters()
                .get(htmlIndex).pages.size() > pageIndex + 1) {
            nextStartBlock = BookDataManager.getInstance().getChapters()
                    .get(htmlIndex).pages.get(pageIndex + 1).startBlock;
        }
        Iterator<String> it = this.bookmarkPids.iterator();
        while (it.hasNext()) {
            String next = it.next();
            // An entry without a colon or with a non-numeric offset throws, is printed and
            // skipped.
            try {
                String id = next.split(":")[0];
                int index = Integer.parseInt(next.split(":")[1]);

                if (PageNavCache.compareIds(id, BookDataManager
                        .getInstance()
                        .getChapters()
                        .get(htmlIndex)
                        .getBlocks(getContext())
                        .get(startBlock).pid) == 0) {
                    if (index >= BookDataManager.getInstance().getChapters()
                            .get(htmlIndex).pages.get(pageIndex).startOffset) {
                        if (nextStartBlock == -1) {
                            selectedMarkKeys = selectedMarkKeys + next + ";";
                        } else if (PageNavCache.compareIds(id, BookDataManager
                                .getInstance().getChapters()
                                .get(htmlIndex).getBlocks(getContext())
                                .get(nextStartBlock).pid) < 0) {
                            selectedMarkKeys = selectedMarkKeys + next + ";";
                        } else if (PageNavCache.compareIds(id, BookDataManager
                                .getInstance().getChapters()
                                .get(htmlIndex).getBlocks(getContext())
                                .get(nextStartBlock).pid) == 0
                                && index < BookDataManager.getInstance()
                                .getChapters().get(htmlIndex).pages
                                .get(pageIndex + 1).startOffset) {
                            selectedMarkKeys = selectedMarkKeys + next + ";";
                        }
                    }
                } else if (PageNavCache.compareIds(id, BookDataManager
                        .getInstance()
                        .getChapters()
                        .get(htmlIndex)
                        .getBlocks(getContext())
                        .get(startBlock).pid) > 0) {
                    if (nextStartBlock == -1) {
                        selectedMarkKeys = selectedMarkKeys + next + ";";
                    } else if (PageNavCache.compareIds(id, BookDataManager
                            .getInstance().getChapters()
                            .get(htmlIndex).getBlocks(getContext())
                            .get(nextStartBlock).pid) < 0) {
                        selectedMarkKeys = selectedMarkKeys + next + ";";
                    } else if (PageNavCache.compareIds(id, BookDataManager
                            .getInstance().getChapters()
                            .get(htmlIndex).getBlocks(getContext())
                            .get(nextStartBlock).pid) == 0
                            && index < BookDataManager
                            .getInstance().getChapters()
                            .get(htmlIndex).pages
                            .get(pageIndex + 1).startOffset) {
                        selectedMarkKeys = selectedMarkKeys + next + ";";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return HttpUtils.isNotEmpty(selectedMarkKeys);
    }

    /**
     * Replaces the cached list with the bookmarks stored for this user, book and chapter.
     */
    public void loadBookmarkPids() {
        bookmarkPids = this.noteRepository
                .getBookmarkPids(getUid(), ReadActivity.bookId,
                        htmlIndex);
    }

    /**
     * 设置HTML索引
     *
     * @param htmlIndex HTML索引
     */
    public void setHtmlIndex(int htmlIndex) {
        // Only a different index is stored, and a negative one becomes 0.
        if (this.htmlIndex != htmlIndex) {
            this.htmlIndex = htmlIndex < 0 ? 0 : htmlIndex;
        }
    }

    /**
     * 获取HTML索引
     *
     * @return HTML索引
     */
    public static int getHtmlIndex() {
        // Corrects a negative index to 0 before returning it.
        if (htmlIndex < 0) {
            htmlIndex = 0;
        }
        return htmlIndex;
    }

    /**
     * 设置页码
     *
     * @param pageIndex 页码
     */
    public void setPageIndex(int pageIndex) {
        // Moves to a page of the current chapter and rebuilds what surrounds it. Nothing happens
        // once the hosting Activity is finishing, and getContext() must be an Activity. Any
        // exception is printed and swallowed.
        try {
            if (((Activity) getContext()).isFinishing()) {
                return;
            }
            this.pageIndex = pageIndex < 0 ? 0 : pageIndex;
            if (htmlIndex >= 0 && this.pageIndex >= 0) {
                // Navigation caches: 2 holds the current chapter. 1 holds the previous chapter on
                // page 0 and otherwise copies 2; 3 holds the next chapter on the last page and
                // otherwise copies 2. In an 8-page chapter, pageIndex 7 loads the next chapter
                // into 3.
                PageNavCache.get(2).load(getUid(),
                        getHtmlIndex());
                if (this.pageIndex == 0) {
                    PageNavCache.get(1).load(getUid(),
                            getHtmlIndex() - 1);
                } else {
                    PageNavCache.get(1).copyFrom(
                            PageNavCache.get(2));
                }
                if (this.pageIndex == BookDataManager
                        .getInstance().getChapters()
                        .get(htmlIndex).getPages(getContext())
                        .size() - 1) {
                    PageNavCache.get(3).load(getUid(),
                            getHtmlIndex() + 1);
                } else {
                    PageNavCache.get(3).copyFrom(
                            PageNavCache.get(2));
                }
                // Bitmaps and selection pages are reused when the new page was already a
                // neighbour. Every slot is loaded for the new position, and a non-null last
                // argument hands over an existing bitmap from a slot in state 1. A slot is read as
                // a donor before it is reloaded itself, so the load order inside each case
                // matters.
                PageBitmapSlot slot1 = PageBitmapSlot.getSlot(1);
                PageBitmapSlot slot2 = PageBitmapSlot.getSlot(2);
                PageBitmapSlot slot3 = PageBitmapSlot.getSlot(3);
                // New page matches slot 1's page, one step back: selection pages shift (3 takes 2,
                // 2 takes 1), slot 3 reuses slot 2's bitmap and slot 2 reuses slot 1's.
                if (slot1.htmlIndex == htmlIndex
                        && slot1.pageIndex == this.pageIndex) {
                    SelectionHandleManager.setPage(3, SelectionHandleManager.getPage(2));
                    SelectionHandleManager.setPage(2, SelectionHandleManager.getPage(1));
                    SelectionHandleManager.clearPage(1);
                    slot3.reset();
                    slot3.load(getContext(), htmlIndex,
                            this.pageIndex, slot2.state == 1 ? slot2.bitmap : null);
                    slot2.load(getContext(), htmlIndex,
                            this.pageIndex, slot1.state == 1 ? slot1.bitmap : null);
                    slot1.load(getContext(), htmlIndex,
                            this.pageIndex, null);
                } else if (slot2.htmlIndex == htmlIndex
                        && slot2.pageIndex == this.pageIndex) {
                    // Same page as slot 2: nothing is reused and all three slots are rebuilt.
                    SelectionHandleManager.releaseAll();
                    slot1.reset();
                    slot2.reset();
                    slot3.reset();
                    slot1.load(getContext(), htmlIndex,
                            this.pageIndex, null);
                    slot2.load(getContext(), htmlIndex,
                            this.pageIndex, null);
                    slot3.load(getContext(), htmlIndex,
                            this.pageIndex, null);
                } else if (slot3.htmlIndex == htmlIndex
                        && slot3.pageIndex == this.pageIndex) {
                    // New page matches slot 3's page, one step forward: selection pages shift the
                    // other way, slot 1 reuses slot 2's bitmap and slot 2 reuses slot 3's.
                    SelectionHandleManager.setPage(1, SelectionHandleManager.getPage(2));
                    SelectionHandleManager.setPage(2, SelectionHandleManager.getPage(3));
                    SelectionHandleManager.clearPage(3);
                    slot1.reset();
                    slot1.load(getContext(), htmlIndex,
                            this.pageIndex, slot2.state == 1 ? slot2.bitmap : null);
                    slot2.load(getContext(), htmlIndex,
                            this.pageIndex, slot3.state == 1 ? slot3.bitmap : null);
                    slot3.load(getContext(), htmlIndex,
                            this.pageIndex, null);
                } else if (slot3.htmlIndex == htmlIndex
                        && slot3.pageIndex == this.pageIndex - 1
                        && this.pageIndex >= 1) {
                    // Two steps forward: the old next page is now the previous one, so slot 1
                    // takes slot 3's bitmap and selection page while slots 2 and 3 are rebuilt.
                    SelectionHandleManager.setPage(1, SelectionHandleManager.getPage(3));
                    SelectionHandleManager.clearPage(2);
                    SelectionHandleManager.clearPage(3);
                    slot1.reset();
                    slot2.reset();
                    slot1.load(getContext(), htmlIndex,
                            this.pageIndex, slot3.state == 1 ? slot3.bitmap : null);
                    slot2.load(getContext(), htmlIndex,
                            this.pageIndex, null);
                    slot3.load(getContext(), htmlIndex,
                            this.pageIndex, null);
                } else if (slot1.htmlIndex == htmlIndex
                        && slot1.pageIndex == this.pageIndex + 1) {
                    // Two steps back: the old previous page is now the next one, so slot 3 takes
                    // slot 1's bitmap and selection page while slots 1 and 2 are rebuilt.
                    SelectionHandleManager.setPage(3, SelectionHandleManager.getPage(1));
                    SelectionHandleManager.clearPage(1);
                    SelectionHandleManager.clearPage(2);
                    slot3.reset();
                    slot2.reset();
                    slot3.load(getContext(), htmlIndex,
                            this.pageIndex, slot1.state == 1 ? slot1.bitmap : null);
                    slot1.load(getContext(), htmlIndex,
                            this.pageIndex, null);
                    slot2.load(getContext(), htmlIndex,
                            this.pageIndex, null);
                } else {
                    // Any other jump rebuilds all three slots.
                    SelectionHandleManager.releaseAll();
                    slot1.reset();
                    slot2.reset();
                    slot3.reset();
                    slot1.load(getContext(), htmlIndex,
                            this.pageIndex, null);
                    slot2.load(getContext(), htmlIndex,
                            this.pageIndex, null);
                    slot3.load(getContext(), htmlIndex,
                            this.pageIndex, null);
                }
            } else {
                // With a negative chapter index the slots are rebuilt and the navigation caches
                // are left as they were.
                SelectionHandleManager.releaseAll();
                PageBitmapSlot.getSlot(1).reset();
                PageBitmapSlot.getSlot(2).reset();
                PageBitmapSlot.getSlot(3).reset();
                PageBitmapSlot.getSlot(1).load(
                        getContext(), htmlIndex, this.pageIndex,
                        null);
                PageBitmapSlot.getSlot(2).load(
                        getContext(), htmlIndex, this.pageIndex,
                        null);
                PageBitmapSlot.getSlot(3).load(
                        getContext(), htmlIndex, this.pageIndex,
                        null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取页码
     *
     * @return 页码
     */
    public static int getPageIndex() {
        return pageIndex;
    }

    /**
     * Rebuilds the current pages after marks change: every slot bitmap and selection page is
     * dropped and the current chapter's navigation cache is reloaded from storage. Caches 1 and 3
     * copy it unless they hold a neighbouring chapter, which is on page 0 of a later chapter or on
     * the last page of an earlier one; those keep their contents. Slot 2 is loaded first, then 1
     * and 3.
     */
    public void refreshPageCache() {
        PageBitmapSlot.releaseAll();
        SelectionHandleManager.releaseAll();
        PageNavCache.get(2).reload(getUid());
        if (pageIndex != 0
                || getHtmlIndex() <= 0) {
            PageNavCache.get(1).copyFrom(
                    PageNavCache.get(2));
        }
        if (pageIndex != BookDataManager
                .getInstance().getChapters()
                .get(htmlIndex).getPages(getContext())
                .size() - 1
                || getHtmlIndex() >= BookDataManager.getInstance().getChapters()
                .size() - 1) {
            PageNavCache.get(3).copyFrom(
                    PageNavCache.get(2));
        }
        PageBitmapSlot.getSlot(2).load(getContext(),
                htmlIndex, pageIndex, null);
        PageBitmapSlot.getSlot(1).load(getContext(),
                htmlIndex, pageIndex, null);
        PageBitmapSlot.getSlot(3).load(getContext(),
                htmlIndex, pageIndex, null);
    }

    /**
     * One step of the FLIPPING slide after release; each call takes a step and sends ANIMING. The
     * offset grows by an eighth of the screen width, snaps to the full width for the last partial
     * step, and at the full width turns the page in the drag's direction. With width 1080, offset
     * 300 goes 435, 570, 705, 840, 975, then 1080, then previousPage; a released slide always
     * completes its turn.
     */
    public void settleSwipe() {
        int offsetStep = ReadStyle.screenWidth / 8;
        if (scrollOffset > 0
                && scrollOffset < ReadStyle.screenWidth - offsetStep) {
            scrollOffset = offsetStep + scrollOffset;
        } else if (scrollOffset < 0
                && scrollOffset > offsetStep - ReadStyle.screenWidth) {
            scrollOffset = scrollOffset - offsetStep;
        } else if (scrollOffset >= ReadStyle.screenWidth - offsetStep
                && scrollOffset < ReadStyle.screenWidth) {
            scrollOffset = ReadStyle.screenWidth;
        } else if (scrollOffset <= offsetStep - ReadStyle.screenWidth
                && scrollOffset > -ReadStyle.screenWidth) {
            scrollOffset = -ReadStyle.screenWidth;
        } else {
            // Finished: pending steps are dropped, the page changes, and the slide bitmaps are
            // released so onDraw shows the resting page.
            animHandler.removeMessages(ANIMING);
            if (scrollOffset > 0) {
                previousPage();
            } else {
                nextPage();
            }
            scrollOffset = 0;
            lastScrollOffset = 0;

            invalidate();
            slidingPageBitmap = null;
            staticPageBitmap = null;
            return;
        }

        invalidate();
        animHandler.removeMessages(ANIMING);
        animHandler.sendEmptyMessage(ANIMING);
    }


    @Override
    public void computeScroll() {
        // Android calls this while drawing, and it drives the curl after release. While the
        // scroller runs, its position becomes the curl's touch point and another frame is posted.
        // The curl ends early near its target: within swipeThreshold * density px for a leftward
        // target, within 1 px for a rightward one. At density 2 with target -1080, it stops once
        // currX reaches -1060; the page then turns as for a down during a curl, and the offsets
        // reset.
        super.computeScroll();
        if (pageTurner.scroller.computeScrollOffset()) {
            if ((pageTurner.scroller.getFinalX() < 0 && pageTurner.scroller
                    .getFinalX() + swipeThreshold * ReadStyle.density >= pageTurner.scroller
                    .getCurrX())
                    || (pageTurner.scroller.getFinalX() > 0 && pageTurner.scroller
                    .getFinalX() - 1 <= pageTurner.scroller.getCurrX())) {
                pageTurner.scroller.abortAnimation();
                backgroundEnabled = true;
                if (scrollOffset > 0 && pageTurner.scroller.getFinalX() > 0) {
                    previousPage();
                } else if (scrollOffset < 0 && pageTurner.scroller.getFinalX() < 0) {
                    nextPage();
                }
                scrollOffset = 0;
                lastScrollOffset = 0;
                postInvalidate();
                return;
            }
            // backgroundEnabled stays false while the curl moves and becomes true again once the
            // scroller is idle.
            backgroundEnabled = false;
            float touchX = pageTurner.scroller.getCurrX();
            float touchY = pageTurner.scroller.getCurrY() + 0.01f;
            pageTurner.touchPoint.x = touchX;
            pageTurner.touchPoint.y = touchY;
            postInvalidate();
        } else if (!backgroundEnabled) {
            backgroundEnabled = true;
        }
    }

    /**
     * Takes effect from the next touch event.
     */
    public void setAnimType(int type) {
        animType = type;
    }

    /**
     * Returns true when nothing here used the back press. The image dialog decides first, and an
     * open menu is closed and reported as having used it.
     */
    public boolean handleBackPressed() {
        boolean isRelease = true;
        if (imageDialog != null) {
            isRelease = imageDialog.handleBack();
        }
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
            isRelease = false;
        }
        return isRelease;
    }

    /**
     * The user id for every stored record and loaded cache comes from PageExtra.
     */
    final String getUid() {
        return PageExtra.getUserId();
    }

    @Override
    public void onDownloadResult(final boolean success,
                                 final String localPath) {
        // post queues the result handling on the view's UI thread, whatever thread delivers the
        // result.
        post(new DownloadResultRunnable(this, success, localPath));
    }

    /**
     * Callbacks to the hosting screen. onPageChanged(false) follows every actual page move;
     * onPageChanged(true) reports a blocked move into a paid chapter while the page stays.
     * showNote is called here with type 1.
     */
    public interface ReadViewListener {
        void onPageClick();

        void onPageChanged(boolean isAnimating);

        void onMessage(int requestCode, String url);

        void showNote(int type, NoteRecord noteRecord);

        void showNoteList(ArrayList<NoteRecord> recordList);

        void showFaqList(ArrayList<Faq> faqList);

        void onClose();
    }
}
