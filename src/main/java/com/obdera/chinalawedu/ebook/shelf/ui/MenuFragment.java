/*
 * The side menu binds every id in ITEMS to one click handler. The message, settings and apps items
 * open their own activity with a slide transition. The first four items become page numbers 1 to
 * 4. Pages 3 and above first go to the login screen unless auto-login is set, and the page number
 * is carried along so navigation can continue after login.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.ui.LoginActivity;
import com.obdera.chinalawedu.ebook.app.ui.ModelApplication;
import com.obdera.chinalawedu.ebook.app.ui.SettingMoreAppActivity;
import com.obdera.chinalawedu.ebook.push.ui.PushMessageActivity;

/**
 * 侧滑菜单：书架、习题、答疑、已购图书四个页面，消息、设置和应用推荐。答疑和已购图书要先登录，登录后回到所选页面
 */
@SuppressLint("ValidFragment")
public class MenuFragment extends Fragment implements View.OnClickListener {
	/**
	 * The order matters: an item's position plus one is its page number, so menu_faq is page 3.
	 */
	private static final int[] ITEMS = { R.id.menu_shelf, R.id.menu_exam, R.id.menu_faq, R.id.menu_bought,
			R.id.menu_push, R.id.menu_setting, R.id.menu_apps };

	private BaseUiActivity activity;

	public MenuFragment() {
	}

	/**
	 * The app argument is not stored.
	 */
	public MenuFragment(BaseUiActivity activity, ModelApplication app) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When the no-argument constructor was used, the hosting activity is taken instead, and it
		// must be a BaseUiActivity.
		if (activity == null) {
			activity = (BaseUiActivity) getActivity();
		}
		View view = inflater.inflate(R.layout.fragment_menu, container, false);
		for (int id : ITEMS) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.menu_push || id == R.id.menu_setting || id == R.id.menu_apps) {
			activity.startActivity(new Intent(activity, id == R.id.menu_push ? PushMessageActivity.class
					: id == R.id.menu_setting ? NewSettingAct.class : SettingMoreAppActivity.class));
			activity.overridePendingTransition(R.anim.activity_right_out, R.anim.activity_anim);
			return;
		}
		// page becomes the 1-based index of the clicked id in ITEMS. For example, menu_bought
		// stops at page 4.
		int page = 1;
		while (ITEMS[page - 1] != id) {
			page++;
		}
		// The target page is sent as target_name, together with the tag BookShelfLeftFragment.
		if (page >= 3 && !PageExtra.isAutoLogin()) {
			activity.startActivity(new Intent(activity, LoginActivity.class).putExtra("activityTag",
					"BookShelfLeftFragment").putExtra("target_name", page));
			return;
		}
		activity.onNavigate(page);
	}
}
