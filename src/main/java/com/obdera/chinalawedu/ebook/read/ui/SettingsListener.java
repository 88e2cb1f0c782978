/*
 * Applies changes from the settings panel to ReadActivity. Brightness and page animation go
 * straight to the activity and the reading view. Background and night-mode changes both go through
 * redraw, which rebuilds the shared page background bitmap and repaints.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.graphics.Bitmap;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.prefs.ReadPreference;
import com.obdera.chinalawedu.ebook.read.core.ReadStyle;
import com.obdera.chinalawedu.ebook.read.data.BookDataManager;
import com.obdera.chinalawedu.ebook.read.theme.ReadTheme;
import com.obdera.chinalawedu.ebook.read.view.ReadView;
import com.obdera.chinalawedu.ebook.read.view.SettingsPopup;

/**
 * 阅读设置（面板已保存设置）：亮度用于本窗口；背景和夜间模式换页面背景、文字颜色和电池图标并重画；翻页方式交给阅读视图
 */
class SettingsListener implements SettingsPopup.Listener {

	private final ReadActivity act;

	SettingsListener(ReadActivity act) {
		this.act = act;
	}

	@Override
	public void onBrightnessChanged(int brightness) {
		// The passed value is not used; applyScreenBrightness is called without it.
		act.applyScreenBrightness();
	}

	@Override
	public void onBackgroundChanged(int index) {
		redraw();
	}

	@Override
	public void onNightModeChanged(boolean night) {
		redraw();
	}

	@Override
	public void onAnimTypeChanged(int animType) {
		act.readView.setAnimType(animType);
	}

	private void redraw() {
		ReadPreference pref = ReadPreference.getInstance();
		// Night mode takes priority: while it is on, the chosen background index is ignored.
		int res = pref.isNightMode() ? R.drawable.black : ReadTheme.backgroundResIds[pref.getBackgroundIndex()];
		act.rootView.setBackgroundResource(res);
		Bitmap old = ReadActivity.pageBackground;
		// The new bitmap is stored before the old one is recycled, so the static field never
		// points at a recycled bitmap.
		ReadActivity.pageBackground = act.decodeBackground(res, ReadStyle.screenWidth, ReadStyle.screenHeight);
		if (old != null) {
			old.recycle();
		}
		act.updateTextColors();
		act.updateBatteryIcon(act.batteryLevel);
		// The page cache is rebuilt only when the current page is ready; the invalidate below runs
		// either way.
		if (BookDataManager.isPageReady(act, ReadView.getHtmlIndex(), ReadView.getPageIndex())) {
			act.readView.refreshPageCache();
		}
		act.readView.invalidate();
	}
}
