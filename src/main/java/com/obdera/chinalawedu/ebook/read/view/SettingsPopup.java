/*
 * Shows the reading settings panel in a PopupWindow. show fills the controls from ReadPreference
 * and AppSettings with the filling flag raised, so the change callbacks stay quiet. After that,
 * each user change is saved at once and forwarded to the Listener. Brightness is stored as 0-255,
 * or as -1 when the system-brightness box is checked, and the background row holds one tappable
 * preview per theme background, tagged with its index.
 */
package com.obdera.chinalawedu.ebook.read.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.prefs.ReadPreference;
import com.obdera.chinalawedu.ebook.read.theme.ReadTheme;

/**
 * 阅读设置面板：亮度、背景、夜间模式、翻页方式。设置即时保存（翻页方式存于AppSettings），并通知监听者
 */
public class SettingsPopup implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	public interface Listener {
		/** @param brightness 0-255，-1为跟随系统 */
		void onBrightnessChanged(int brightness);

		void onBackgroundChanged(int index);

		void onNightModeChanged(boolean night);

		/** @param animType 0 无动画，1 平移，2 仿真 */
		void onAnimTypeChanged(int animType);
	}

	private final PopupWindow popup;
	private final View view;
	private final SeekBar brightness;
	private final CheckBox systemBrightness;
	private final CheckBox night;
	private final RadioGroup anim;
	private final LinearLayout backgrounds;
	private Listener listener;
	/**
	 * True only while show sets the controls; during that time the change callbacks return early,
	 * so refilling neither saves nor notifies.
	 */
	private boolean filling;

	public SettingsPopup(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.view_read_settings, null);
		brightness = (SeekBar) view.findViewById(R.id.read_set_brightness);
		systemBrightness = (CheckBox) view.findViewById(R.id.read_set_brightness_system);
		night = (CheckBox) view.findViewById(R.id.read_set_night);
		anim = (RadioGroup) view.findViewById(R.id.read_set_anim);
		backgrounds = (LinearLayout) view.findViewById(R.id.read_set_backgrounds);
		// Preview width of 40 dp in pixels, for example 120 on a density-3 screen.
		int size = (int) (40 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < ReadTheme.backgroundResIds.length; i++) {
			ImageView item = new ImageView(context);
			item.setImageResource(ReadTheme.backgroundResIds[i]);
			item.setScaleType(ImageView.ScaleType.FIT_XY);
			item.setPadding(4, 4, 4, 4);
			// The tag is the background index that onClick reads back.
			item.setTag(i);
			item.setOnClickListener(this);
			backgrounds.addView(item, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		brightness.setOnSeekBarChangeListener(this);
		systemBrightness.setOnCheckedChangeListener(this);
		night.setOnCheckedChangeListener(this);
		anim.setOnCheckedChangeListener(this);
		popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background together with outside touchable lets a touch outside the panel
		// close it.
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * 按保存的设置填好各项，显示在parent底部
	 */
	public void show(View parent) {
		ReadPreference pref = ReadPreference.getInstance();
		filling = true;
		int b = pref.getBrightness();
		// With a saved value of -1 the box is checked and the bar is disabled and parked at 128,
		// the middle of 0-255.
		systemBrightness.setChecked(b < 0);
		brightness.setEnabled(b >= 0);
		brightness.setProgress(b < 0 ? 128 : b);
		night.setChecked(pref.isNightMode());
		int type = AppSettings.getInstance().getAnimType();
		anim.check(type == 1 ? R.id.read_set_anim_slide : type == 2 ? R.id.read_set_anim_curl : R.id.read_set_anim_none);
		for (int i = 0; i < backgrounds.getChildCount(); i++) {
			// Only the preview matching the saved index is drawn selected.
			backgrounds.getChildAt(i).setSelected(i == pref.getBackgroundIndex());
		}
		filling = false;
		popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public boolean isShowing() {
		return popup.isShowing();
	}

	public void dismiss() {
		popup.dismiss();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Both checks matter: fromUser drops programmatic setProgress calls, and filling drops
		// anything raised during show.
		if (!filling && fromUser) {
			ReadPreference.getInstance().setBrightness(progress);
			if (listener != null) {
				listener.onBrightnessChanged(progress);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (filling) {
			return;
		}
		if (button == systemBrightness) {
			// Unchecking saves the bar's current position as the brightness: with the bar at 200,
			// unchecking saves and sends 200.
			int value = checked ? -1 : brightness.getProgress();
			brightness.setEnabled(!checked);
			ReadPreference.getInstance().setBrightness(value);
			if (listener != null) {
				listener.onBrightnessChanged(value);
			}
		} else if (button == night) {
			ReadPreference.getInstance().setNightMode(checked);
			if (listener != null) {
				listener.onNightModeChanged(checked);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (filling) {
			return;
		}
		// Any id other than slide or curl falls back to 0, no animation.
		int type = checkedId == R.id.read_set_anim_slide ? 1 : checkedId == R.id.read_set_anim_curl ? 2 : 0;
		AppSettings.getInstance().setAnimType(type);
		if (listener != null) {
			listener.onAnimTypeChanged(type);
		}
	}

	/**
	 * 点选背景
	 */
	@Override
	public void onClick(View v) {
		// Only the background previews use this listener, so the tag is always an Integer.
		int index = (Integer) v.getTag();
		ReadPreference.getInstance().setBackgroundIndex(index);
		// Selection is updated here directly, because show does not run again while the panel is
		// open.
		for (int i = 0; i < backgrounds.getChildCount(); i++) {
			backgrounds.getChildAt(i).setSelected(i == index);
		}
		if (listener != null) {
			listener.onBackgroundChanged(index);
		}
	}
}
