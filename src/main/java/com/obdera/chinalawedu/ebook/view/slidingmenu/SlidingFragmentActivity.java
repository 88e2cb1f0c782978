/*
 * FragmentActivity that, in onPostCreate, moves its laid-out content out of the window's content
 * frame into a SlidingMenu, then adds that menu to the frame. The menu is created in onCreate, so
 * setBehindContentView works only after super.onCreate. findViewById falls back to the menu's
 * views, so the menu can be used before onPostCreate.
 */
package com.obdera.chinalawedu.ebook.view.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 带侧滑菜单的FragmentActivity：setContentView的内容在上层，setBehindContentView的菜单在下层；
 * onPostCreate时把两者放进SlidingMenu。菜单在这之前就能用findViewById找到，菜单里的Fragment因此可以先加上
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ViewGroup parent = (ViewGroup) super.findViewById(android.R.id.content);
		View content = parent.getChildAt(0);
		// With no content set, the menu is added alone.
		if (content != null) {
			parent.removeView(content);
			slidingMenu.setContent(content);
		}
		parent.addView(slidingMenu);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T findViewById(int id) {
		T view = super.findViewById(id);
		// Before onCreate slidingMenu is null, so only the activity's own views are searched.
		return view != null || slidingMenu == null ? view : (T) slidingMenu.findViewById(id);
	}

	/** 菜单的布局 */
	public void setBehindContentView(int layoutResId) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResId, slidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void showMenu() {
		slidingMenu.showMenu();
	}

	public void showContent() {
		slidingMenu.showContent();
	}

	public void toggle() {
		slidingMenu.toggle();
	}

	/** 菜单打开时返回键关上菜单 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back on key-up closes an open menu and consumes the event instead of leaving the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
