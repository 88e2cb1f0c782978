/*
 * Hosts the main pages as fragments in R.id.content beneath the sliding menu: page 1 is the
 * bookshelf, 2 the exam or practice page, 3 the FAQ page and 4 purchased books. onNavigate, called
 * from the menu or from onNewIntent, routes a target to showFragment. showFragment detaches the
 * fragment of currentPage, attaches the cached fragment for the new page or creates and adds it on
 * first use, then commits. currentPage, lastPage and the static isExamMode together decide the
 * slide direction and what the back key does before it falls back to the base exit dialog.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.ui.AlreadyBuyBooksActivity;
import com.obdera.chinalawedu.ebook.exam.ui.ExamFragment;
import com.obdera.chinalawedu.ebook.exam.ui.ExamOnlineFragment;
import com.obdera.chinalawedu.ebook.exam.ui.PracticeFragment;
import com.obdera.chinalawedu.ebook.faq.ui.FaqFragment;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.HttpUtils;

public class MainActivity extends BaseUiActivity implements View.OnClickListener {

    /** 默认页面索引 */
	public int initialPage = 1;

    /** 系统消息接收 */
	public Handler handler = new MainHandler(this);

	/** Fragment容器View */
	FrameLayout rootView;

	/** Fragments */
	public BookshelfActivity bookshelfFragment; 
	/**
	 * Each page fragment is created on its first display and afterwards only detached and
	 * attached, so one instance per page is kept for the activity's lifetime.
	 */
	AlreadyBuyBooksActivity purchasedFragment; 
	private FaqFragment faqFragment; 
	private PracticeFragment practiceFragment; 
	private ExamFragment examFragment; 
	private ExamOnlineFragment examOnlineFragment; 

	/** Fragment 管理器 */
	private FragmentManager fragmentManager;

	/** 当前显示的页面 */
	private int currentPage;

	/**
	 * 上一个页面，在考试和练习之间切换时<br>
	 * 由于他们共用一个页面，考试到练习切换要左拉，练习到考试要右拉，用它来区分
	 */
	private int lastPage;

	/** 当前页面是否是考试模式 */
    public static boolean isExamMode = false;

	@SuppressLint("NewApi")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("MainActivity", "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		initViews();

		// Must be assigned before showFragment; -1 shows the bookshelf without a transition
		// animation.
		fragmentManager = getSupportFragmentManager();
		showFragment(-1);
	}

	private void setCurrentPage(int page) {
		currentPage = page;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * 切换页面
	 */
	@Override
	public void onNavigate(int targetName) {
		// The ones digit is compared, so 202 counts as page 2. When that page is already current
		// and the menu check holds, no transaction is made. showContent() runs in every branch.
		if (targetName % 10 == currentPage && getSlidingMenu().isMenuShowing()) {
			// Reselecting the FAQ page while the menu is open makes no transaction and only clears
			// its book id.
			if (targetName == 3) faqFragment.setBookId(null);
		} else if (targetName == 1) {
			showFragment(1);
		} else if (targetName % 10 == 2) {
			showFragment(targetName);
		} else if (targetName == 3) {
			showFragment(3);
			faqFragment.setBookId(null);
		} else if (targetName == 4) {
			showFragment(4);
		}
		showContent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.info("MainActivity", "onNewIntent");
		// A missing target_name extra defaults to page 1, the bookshelf.
		int targetName = intent.getIntExtra("target_name", 1);
		// Navigation runs before the book id is applied because navigating to page 3 resets the
		// FAQ book id to null; an empty bookid extra leaves that reset in place.
		onNavigate(targetName);
		String bookId = intent.getStringExtra("bookid");
		if (HttpUtils.isEmpty(bookId)) return;

		faqFragment.setBookId(bookId);
	}

	private void initViews() {
		// 最外层的容器
		rootView = (FrameLayout) findViewById(R.id.rootview);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 根据页面索引显示相应的fragment
	 * 
	 * @param page
	 *            页面索引
	 */
	private void showFragment(int page) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Only indices below 5 get the default right-to-left slide; encoded targets such as 202
		// skip it, and case 2 picks its own direction.
		if (page == -1) {
			// 初始显示时传入-1，不使用转场动画
			page = 1;
		} else 	if (page < 5) {
			transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
		}
		// Page 2 detaches later, after its own animations are set, since custom animations apply
		// only to operations added after setCustomAnimations.
		if (page % 10 != 2) {
			detachFragments(transaction);
		}

		switch (page % 10) {
		case 1:
			if (bookshelfFragment == null) {
				bookshelfFragment = new BookshelfActivity(this);
				transaction.add(R.id.content, bookshelfFragment);
				setCurrentPage(1);
			} else {
				transaction.attach(bookshelfFragment);
				setCurrentPage(1);
				// A re-attached bookshelf is refreshed 500 ms later through the handler.
				handler.postDelayed(new BookshelfRefreshTask(this), 500);
			}
			break;
		case 2:
			// newPage encodes the mode: 302 for online exam, 102 for practice when no exam course
			// is set, 202 for exam. The page argument itself is not used to choose, and lastPage
			// keeps newPage / 10, so 10, 20 or 30.
			int newPage = isExamMode ? 302 : HttpUtils.isEmpty(
					AppSettings.getInstance().getExamCourse()) ? 102: 202;
			// An equal or higher mode slides in from the right and a lower one from the left; from
			// 302 to 202, 30 <= 20 fails, giving the left slide.
			if (lastPage <= newPage / 10) {
				transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				transaction.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right);
			}
			detachFragments(transaction);
			lastPage = newPage / 10;
			// The fragment is picked from the exam course and isExamMode: online exam or exam when
			// a course is set, practice otherwise.
			if (!HttpUtils.isEmpty(AppSettings.getInstance().getExamCourse())) {
				if (isExamMode) {
					if (examOnlineFragment == null) {
						examOnlineFragment = new ExamOnlineFragment(this);
						transaction.add(R.id.content, examOnlineFragment);
					} else {
						transaction.attach(examOnlineFragment);
						examOnlineFragment.refresh();
					}
				} else {
					if (examFragment == null) {
						examFragment = new ExamFragment(this);
						transaction.add(R.id.content, examFragment);
					} else {
						transaction.attach(examFragment);
						examFragment.refresh();
					}
				}
			} else {
				if (practiceFragment == null) {
					practiceFragment = new PracticeFragment(this);
					transaction.add(R.id.content, practiceFragment);
				} else {
					transaction.attach(practiceFragment);
					practiceFragment.refresh();
				}
			}
			setCurrentPage(2);
			break;
		case 3:
			if (faqFragment == null) {
				faqFragment = new FaqFragment(this);
				transaction.add(R.id.content, faqFragment);
			} else {
				transaction.attach(faqFragment);
			}
			setCurrentPage(3);
			break;
		case 4:
			if (purchasedFragment == null) {
				purchasedFragment = new AlreadyBuyBooksActivity(this);
				transaction.add(R.id.content, purchasedFragment);
			} else {
				transaction.attach(purchasedFragment);
				handler.postDelayed(new PurchasedRefreshTask(this), 500);
			}
			setCurrentPage(4);
			break;
		}
		// Allows the commit even after the state has been saved, as can happen from onNewIntent,
		// at the cost of losing the change if the activity is later restored.
		transaction.commitAllowingStateLoss();
	}

	private void detachFragments(FragmentTransaction transaction) {
		// Reads currentPage before the caller updates it, so only the fragment now on screen is
		// detached; on page 2 all three exam fragments are detached because any one of them may be
		// showing.
		if (bookshelfFragment != null && currentPage == 1) {
			transaction.detach(bookshelfFragment);
		}
		if (faqFragment != null && currentPage == 3) {
			transaction.detach(faqFragment);
		}
		if (purchasedFragment != null && currentPage == 4) {
			transaction.detach(purchasedFragment);
		}
		if (practiceFragment != null && currentPage == 2) {
			transaction.detach(practiceFragment);
		}
		if (examFragment != null && currentPage == 2) {
			transaction.detach(examFragment);
		}
		if (examOnlineFragment != null && currentPage == 2) {
			transaction.detach(examOnlineFragment);
		}
	}

	@Override
	protected void exitApp() {
		super.exitApp();
		// bookshelfFragment is always set here, since onCreate shows page 1.
		bookshelfFragment.getDownloadManager().stopAll();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the menu closed, page 1 first lets the bookshelf dismiss its exam tip. On page 2
		// outside practice (lastPage 10), back leaves online-exam mode by showing 202, which lands
		// on the exam fragment with a left slide. Everything else goes to handleBackKey.
		if (keyCode == KeyEvent.KEYCODE_BACK && !getSlidingMenu().isMenuShowing()) {
			if (currentPage == 1 && bookshelfFragment.dismissExamTip()) { return true;
			} else if (currentPage == 2 && lastPage != 10) {
				if (isExamMode) {
					isExamMode = false;
					onNavigate(202);
					return true;
				}
				HttpUtils.isEmpty(AppSettings.getInstance().getExamCourse());
			}
		}
		return handleBackKey(keyCode, event);
	}
}
