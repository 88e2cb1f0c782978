/*
 * Shows the book catalogue as swipeable pages, one BookListFragment per class, with a tab
 * indicator, a pop-up grid for jumping between classes, a cart badge and a fly-to-cart animation.
 * onCreate loads class groups from CategoryLoader into classMap (keyed by page position) and
 * classList, opens the page of the class id stored in AppSettings, and then writes the shown
 * page's class id back to AppSettings on each tab selection. Pager scroll and selection events
 * call slideTitle, which animates the title bar and sets its visibility when the animation ends.
 * The class menu view and its adapter are built on first use, and the cart count is reread on each
 * resume and after each cart animation.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.data.CategoryLoader;
import com.obdera.chinalawedu.ebook.app.entity.ClassGroup;
import com.obdera.chinalawedu.ebook.app.entity.ClassInfo;
import com.obdera.chinalawedu.ebook.shopping.adapter.MajorAdapter;
import com.obdera.chinalawedu.ebook.shopping.util.CartHelper;
import com.obdera.chinalawedu.ebook.view.viewPageindicator.TabPageIndicator;

import java.util.ArrayList;

public class BookListActivity extends FragmentActivity {

	private ViewPager viewPager;
	private android.support.v4.app.FragmentPagerAdapter pagerAdapter;
	TabPageIndicator tabIndicator;
	private MajorAdapter majorAdapter;
	private GridView majorGrid;
	/**
	 * Same ClassInfo objects as classMap, added in key order; it backs the class grid.
	 */
	ArrayList<ClassInfo> classList;
	// 所有的标签
	private Button headLeftButton;
	private TextView bookCardView;
	ImageView openMajorMenuIcon;
	private ImageView cartIcon;
	private TextView cartCountView;
	private RelativeLayout cartLayout;
	RelativeLayout headLayout;
	LinearLayout indicatorLayout;
	LinearLayout titleViewLayout;
	ViewGroup animLayer;
	/**
	 * Title height measured after the first layout in onResume and used as the slide distance in
	 * slideTitle.
	 */
	int titleHeight;
	// 默认专业ID
	private String currentClassId;
	/**
	 * Group i's first class sits at key 2i and its second at 2i+1; three full groups give keys 0
	 * to 5, which the pager uses as positions.
	 */
	SparseArray<ClassInfo> classMap;
	private ArrayList<ClassGroup> bookGroups;
	private CategoryLoader categoryLoader;
	/**
	 * Key of the class matching the stored class id; stays 0 when none matches.
	 */
	private int selectedIndex;
	View majorMenuView;
	RelativeLayout switchMajorView;
	/**
	 * A new PopupWindow is built on every showMajorMenu call, around the same reused menu view.
	 */
	PopupWindow majorPopup;
	int screenWidth;
	int screenHeight;
	Animation slideAnimation;

	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// 头部返回
			case R.id.head_left:
				finish();
				break;
			// 图书验证
			case R.id.book_card:
				startActivity(new Intent(BookListActivity.this,
						BookCardValidateActivity.class));
				break;
			// 打开专业菜单列表
			case R.id.open_major_menu:
				showMajorMenu();
				break;

			case R.id.shopping_cart_iv:
				// 已选择
				openSelected();
				break;
			default:
				break;
			}
		}
	};
	/** 加入购物车动画时长 */
	private int animDuration = 800;
	/**
	 * While true, slideTitle(true, ...) returns without hiding the title.
	 */
	boolean titleLocked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_book_list_new);
		initViews();
		bindClickListeners();
		// Read before loadClasses, which compares each class id against it to set selectedIndex.
		currentClassId = AppSettings.getInstance().getCurrentClassId();
		// 专业数据集合
		classMap = new SparseArray<ClassInfo>();
		bookGroups = new ArrayList<ClassGroup>();
		// 获取电子书本分类
		categoryLoader = new CategoryLoader(this);
		classList = new ArrayList<ClassInfo>();
		// 加载分类数据
		loadClasses();

		// ViewPager界面发生变化监听
		pagerAdapter = new ClassPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		final PageChangeListener titleListener = new PageChangeListener();

		// indicator与ViewPager关联
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		// Opens on the page of the remembered class.
		tabIndicator.setViewPager(viewPager, selectedIndex);
		// 只有一个专业时隐藏指示器
		if (classMap == null || classMap.size() == 1) {
			indicatorLayout.setVisibility(View.GONE);
		}
		// 设置当前显示的专业
		if (classMap.size() > 0) AppSettings.getInstance().setCurrentClassId((classMap.get(selectedIndex).getClassId()));

		// 设置标签改变监听
		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int index) {
				titleListener.onPageSelected(index);
				AppSettings.getInstance().setCurrentClassId(classMap.get(index).getClassId());
				if (majorGrid != null) {
					refreshMajorAdapter();
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				titleListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			public void onPageScrollStateChanged(int state) {
				if (titleViewLayout.getVisibility() == View.VISIBLE) {
					if (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING) {
						slideTitle(false, 1000);
					}
				}
			}
		});
	}

	/** 获取专业数据 */
	public void loadClasses() {
		// A group whose first class is null contributes nothing, its second is skipped by the
		// continue. Example: groups (A,B) and (C,null) give keys 0:A, 1:B, 2:C, and a stored id of
		// C sets selectedIndex to 2; if an id matches twice, the later key wins.
		bookGroups = (ArrayList<ClassGroup>) categoryLoader.getGroups();
		// Returning here leaves classMap empty, so the pager has no pages.
		if (bookGroups == null || bookGroups.size() <= 0) {
			return;
		}
		int count = bookGroups.size();
		for (int i = 0; i < count; i++) {
			ClassInfo info = bookGroups.get(i).getFirst();
			if (info != null) {
				classMap.put(i * 2, info);
				classList.add(info);
				if (info.getClassId().equals(currentClassId)) {
					selectedIndex = i * 2;
				}
			} else {
				continue;
			}
			info = bookGroups.get(i).getSecond();
			if (info != null) {
				classMap.put(i * 2 + 1, info);
				classList.add(info);
				if (info.getClassId().equals(currentClassId)) {
					selectedIndex = i * 2 + 1;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// 获得屏幕宽度
		screenWidth = metric.widthPixels;

		// The listener removes itself after the first layout pass, so titleHeight is read once the
		// title has a real height instead of 0.
		tabIndicator.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						tabIndicator.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						titleHeight = titleViewLayout.getHeight();
					}
				});
		// 刷新订单信息
		CartHelper.refreshCartCount(BookListActivity.this, cartCountView,
				cartLayout);
	}

	/** 打开专业列表菜单 */
	public void showMajorMenu() {
		// The menu view and its grid are inflated once and kept for later openings.
		if (majorMenuView == null) {
			// 加载更多专业对象
			majorMenuView = LayoutInflater.from(this).inflate(
					R.layout.more_major, null);
			majorGrid = (GridView) majorMenuView
					.findViewById(R.id.major_menu);
			switchMajorView = (RelativeLayout) majorMenuView
					.findViewById(R.id.switch_major);
		}
		// 创建更多专业菜单对象
		majorPopup = new PopupWindow(majorMenuView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置背景
		majorPopup.setBackgroundDrawable(new BitmapDrawable());
		majorPopup.setOutsideTouchable(true);
		majorPopup.setFocusable(true);
		majorPopup.setContentView(majorMenuView);
		// Closing the popup by any route restores the closed-menu icon.
		majorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				openMajorMenuIcon
						.setImageResource(R.drawable.discover_shopping_closemenu_ico);
			}
		});
		switchMajorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (majorPopup != null && majorPopup.isShowing()) {
					majorPopup.dismiss();
				}
			}
		});
		// Shown under the header; the animation style set afterwards is applied through update().
		majorPopup.showAsDropDown(findViewById(R.id.head_layout), 0, 0);
		majorPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
		majorPopup.update();

		// 绑定数据并设置监听
		refreshMajorAdapter();
	}

	/** 刷新更多专业适配器并选中菜单中的按钮 */
	public void refreshMajorAdapter() {
		// The adapter and click handler are created once over classList; later calls only move the
		// highlight.
		if (majorAdapter == null) {
			majorAdapter = new MajorAdapter(this, classList);
			majorGrid.setAdapter(majorAdapter);
			majorGrid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(final AdapterView<?> parent,
								final View view, final int position, final long id) {
							if (majorPopup != null && majorPopup.isShowing()) {
								majorPopup.dismiss();
							}
							int nowIndex = viewPager.getCurrentItem();
							// A grid position is used directly as a pager position, and the pager
							// scrolls only when it differs from the current page.
							if (position >= 0 && position < classMap.size()) {
								if (position != nowIndex) {
									viewPager.setCurrentItem(position, true);
								}
							} else {
								Toast.makeText(BookListActivity.this,
										"获取专业数据失败", 1500).show();
							}
						}
					});
		}
		// The highlight follows the class id saved by the page-selection listener.
		majorAdapter.setSelectedClassId(AppSettings.getInstance().getCurrentClassId());
		majorAdapter.notifyDataSetChanged();

	}

	/** 初始化界面组件 */
	public void initViews() {
		headLeftButton = (Button) findViewById(R.id.head_left);
		bookCardView = (TextView) findViewById(R.id.book_card);
		openMajorMenuIcon = (ImageView) findViewById(R.id.open_major_menu);
		cartIcon = (ImageView) findViewById(R.id.shopping_cart_iv);
		cartCountView = (TextView) findViewById(R.id.shopping_cart_book_count);
		cartLayout = (RelativeLayout) findViewById(R.id.shopping_cart_rl);
		// Only the cart icon gets its listener here; the other three are bound in
		// bindClickListeners.
		cartIcon.setOnClickListener(clickListener);

		// 获取父级布局
		headLayout = (RelativeLayout) findViewById(R.id.head_layout);
		// 指示器所属的LinearLayout布局
		indicatorLayout = (LinearLayout) findViewById(R.id.indicator_rl);
		titleViewLayout = (LinearLayout) findViewById(R.id.title_view_ll);

	}

	/** 批量添加标签点击监听 */
	public void bindClickListeners() {
		headLeftButton.setOnClickListener(clickListener);
		bookCardView.setOnClickListener(clickListener);
		openMajorMenuIcon.setOnClickListener(clickListener);
	}

	/** 更新购物车订单数量 */
	public void refreshCartCount() {
		CartHelper.refreshCartCount(BookListActivity.this, cartCountView,
				cartLayout);
	}

	/** 打开已选择列表 */
	final void openSelected() {
		Intent i = new Intent(BookListActivity.this, HasSelectedActivity.class);
		startActivity(i);
	}

	/** 创建一个用于执行动画的图层 */
	private ViewGroup createAnimLayer() {
		// Each call adds a new transparent full-size layer on top of the window's decor view.
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/** 将图片放在组件 */
	private View placeView(ViewGroup animLayer, View icon, int[] startLoc) {
		// startLoc is in window coordinates and becomes the icon's left and top margins inside the
		// layer.
		int x = startLoc[0];
		int y = startLoc[1];
		animLayer.addView(icon);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		icon.setLayoutParams(layoutParams);
		return icon;
	}

	/** 添加到购物车动画 */
	public void animateToCart(Drawable image, int[] location) {
		final ImageView imageView = new ImageView(this);
		imageView.setImageDrawable(image);
		animLayer = createAnimLayer();
		final View endIcon = placeView(animLayer, imageView, location);
		int[] endLoc = new int[2];
		// The cart position is read in the same window coordinates as the start location.
		cartIcon.getLocationInWindow(endLoc);

		// 计算位移
		// Both offsets are taken from the start point. A start y of 800 and a cart y of 40
		// move the icon by -760.
		int endX = endLoc[0] - location[0];
		int endY = endLoc[1] - location[1];

		// 平移
		TranslateAnimation translateAnimation = new TranslateAnimation(0, endX,
				0, endY);
		translateAnimation.setDuration(animDuration);
		// 缩放
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 0.1f, 1.5f,
				0.1f, Animation.RELATIVE_TO_SELF, 0.1f,
				Animation.RELATIVE_TO_SELF, 0.1f);
		scaleAnimation.setDuration(animDuration);
		// 默认动画保持最后一张效果显示
		scaleAnimation.setFillAfter(true);

		// 创建组合动画
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setFillAfter(false);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(translateAnimation);
		endIcon.startAnimation(animationSet);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// The flying icon is hidden, then the badge is reread so it counts the item just
				// added.
				imageView.setVisibility(View.GONE);
				// 更新购物车数据
				CartHelper.refreshCartCount(BookListActivity.this,
						cartCountView, cartLayout);
			}
		});
	}

	/** 滑动显示或隐藏标题 */
	public void slideTitle(final boolean show, int scrollTop) {
		// With one class or none the title never moves.
		if (classMap.size() > 1) {
			// The distance is the measured title height; at 0 the animation moves nothing.
			int height = -titleHeight;
			if (show) {
				// true slides the title up by its height, e.g. 0 to -120 for a 120-pixel title,
				// then sets it GONE; false slides it back down from -120 and sets it VISIBLE, and
				// each does nothing when the title is already in that state.
				if (!titleLocked
						&& titleViewLayout.getVisibility() != View.GONE) {
					slideAnimation = new TranslateAnimation(0, 0, 0, height);
				} else {
					return;
				}
			} else {
				if (titleViewLayout.getVisibility() != View.VISIBLE) {
					slideAnimation = new TranslateAnimation(0, 0, height, 0);
				} else {
					return;
				}
			}
			// Both directions last 300 ms.
			slideAnimation.setDuration(300);
			AnimationSet animationSet = new AnimationSet(false);
			animationSet.setFillAfter(false);
			animationSet.addAnimation(slideAnimation);
			titleViewLayout.startAnimation(animationSet);
			// 动画结束后切换标题的显示状态
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				// Visibility is switched only when the slide ends, so the title keeps its space
				// while moving.
				public void onAnimationEnd(Animation animation) {
					if (show) {
						titleViewLayout.setVisibility(View.GONE);
					} else {
						titleViewLayout.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Page count and titles come from classMap, with a page position used as its key.
	 */
	class ClassPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

		public ClassPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only for positions whose fragment is not already
			// held, so each page gets its class name, id and the total class count once.
			Fragment baseFragment = new BookListFragment();
			Bundle bundle = new Bundle();
			// 负责将值传递给fragment
			bundle.putString("className", classMap.get(position).getClassName());
			bundle.putString("classID", classMap.get(position).getClassId());
			bundle.putInt("count", classMap.size());
			baseFragment.setArguments(bundle);
			return baseFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return classMap.get(position).getClassName();
		}

		@Override
		public int getCount() {
			return classMap.size();
		}
	}

	/** Activity的界面发生变化时候监听（ViewPager的当前界面发生变化） */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Scroll state is handled by the activity's wrapper listener, so nothing is done here.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Any scroll or selection brings back a title that was hidden.
			if (BookListActivity.this.titleViewLayout
					.getVisibility() == View.GONE) {
				BookListActivity.this.slideTitle(false, 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (BookListActivity.this.titleViewLayout
					.getVisibility() == View.GONE) {
				BookListActivity.this.slideTitle(false, 0);
			}
		}
	}

}
