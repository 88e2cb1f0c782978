/*
 * Base for the main sliding-menu screen: onCreate hides the title bar, registers the activity with
 * the application's activity manager and installs MenuFragment as the menu behind the content.
 * Subclasses get a no-op onNavigate hook, an exit confirmation dialog, and handleBackKey, which
 * they call from onKeyDown because onKeyUp here swallows every key-up. Analytics sessions are
 * paired in onResume and onPause, and the activity leaves the manager on back press or on destroy.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.ui.ModelApplication;
import com.obdera.chinalawedu.ebook.view.dialog.DialogAnimation;
import com.obdera.chinalawedu.ebook.view.dialog.TipDialog;
import com.obdera.chinalawedu.ebook.view.slidingmenu.SlidingFragmentActivity;
import com.obdera.chinalawedu.ebook.view.slidingmenu.SlidingMenu;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.app.AppExitHelper;
import com.obdera.frame.log.Logger;
import com.umeng.analytics.MobclickAgent;

/**
 * 主Activity基类
 * 
 */
public class BaseUiActivity extends SlidingFragmentActivity {

	/**
	 * Application instance, cast once in initApp and handed to the menu fragment.
	 */
	private ModelApplication app;
	private MenuFragment menuFragment;
	BaseUiActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Logger.debug("main", "BaseUiActivity");
		initApp();
		// initApp must run first because it creates menuFragment, which setupSlidingMenu places
		// into the menu frame.
		setupSlidingMenu(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		((BaseApplication) getApplication()).getActivityManager().removeActivity(this);
	}
    /**
     * 初始化应用信息
     */
	private void initApp() {
		activity = this;
		app = (ModelApplication) getApplication();
		menuFragment = new MenuFragment(activity, app);
		// Registered here and removed again in onBackPressed or, at the latest, onDestroy.
		app.getActivityManager().addActivity(this);
	}
    /**
     * 切换到指定页面，由子类实现
     */
	public void onNavigate(int targetName) {
	}

	/**
	 * 配置侧滑菜单属性
	 * 
	 * @param savedInstanceState
	 */
	private void setupSlidingMenu(Bundle savedInstanceState) {
		// 设置菜单视图
		setBehindContentView(R.layout.menu_frame);
		   //获取fragment manager
        getSupportFragmentManager()
				.beginTransaction()
				// 进行加载操作
				.replace(R.id.menu_frame, menuFragment).commit();

		// The shadow width and the behind offset come from dimension resources, so layouts can
		// change them without code changes.
		SlidingMenu menu = getSlidingMenu();
		// 设置菜单阴影
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.bookshelf_baseuiact_shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 设置渐变程度
		menu.setFadeDegree(0.25f);
		// 设置滑动比例
		menu.setBehindScrollScale(0.25f);
		// 设置触摸方式 TOUCHMODE_NONE 不可以滑动,
		// TOUCHMODE_MARGIN 可以在边缘滑动 TOUCHMODE_FULLSCREEN 全屏都可以滑动
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent can time each visible session of
		// this activity.
		MobclickAgent.onResume(activity);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(activity);
	}

	/**
	 * 返回键退出确认对话框
	 */
	protected void showExitDialog() {
		// The left button confirms and the right button cancels, each through a listener given
		// this activity; touches outside the dialog do not dismiss it.
		TipDialog.getInstance(this).withBackground(R.drawable.dialog_bg).withTitle("\u9000\u51fa\u63d0\u793a")
				.withTitleColor(Color.BLACK).withMessage("\u60a8\u771f\u7684\u8981\u9000\u51fa\u5417?").withDividerColor("#50A0B8")
				.withIcon(getResources().getDrawable(R.drawable.notify_dialog)) 
				.setCancelableOnTouchOutside(false).withDuration(500).withAnimation(DialogAnimation.SlideBottom).withLeftButtonText("\u786e\u5b9a")
				.withRightButtonText("\u53d6\u6d88").setLeftButtonClick(new ExitConfirmListener(this))
				.setRightButtonClick(new ExitCancelListener(this)).show();
	}

	/** 退出应用 */
	protected void exitApp() {
		AppExitHelper.exit(activity);
	}

	/** 处理返回键 */
	protected boolean handleBackKey(int keyCode, KeyEvent event) {
		// super.onKeyUp skips this class's onKeyUp, which always returns true, so result shows
		// whether the sliding-menu base consumed the key. Only a back key it did not consume shows
		// the exit dialog; every other case falls through to super.onKeyDown.
		boolean result = super.onKeyUp(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!result) {
				showExitDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes every key-up without calling super, so the platform's back handling on key-up
		// never runs here; back is handled on key-down through handleBackKey instead.
		return true;
	}

	@Override
    protected void onDestroy() {
        ((BaseApplication) getApplication()).getActivityManager().removeActivity(this);
        // Removal also happens in onBackPressed; this covers the activity being closed any other
        // way.
        super.onDestroy();
    }
}
