/*
 * Dialog with a title, icon, message, divider and two buttons, set up by chained with-calls before
 * show. getInstance keeps one dialog in a public static field and reuses it while the same Context
 * asks, so settings from an earlier use stay until they are overwritten. A click on either button
 * dismisses the dialog first, then runs that button's listener if one is set.
 */
package com.obdera.chinalawedu.ebook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;

/**
 * 带标题、图标、提示语和左右两个按钮的提示框；点按钮后对话框自行关闭
 */
public class TipDialog extends Dialog implements View.OnClickListener {
	/** 最近一次getInstance建立的对话框；不同的Context会重建 */
	public static TipDialog instance;

	/**
	 * Context the dialog was built with; getInstance compares it by identity to decide reuse.
	 */
	private final Context owner;
	private final View root;
	private final TextView titleText;
	private final ImageView iconView;
	private final TextView messageText;
	private final View divider;
	private final Button leftButton;
	private final Button rightButton;
	private View.OnClickListener leftClick;
	private View.OnClickListener rightClick;
	private DialogAnimation animation;
	/**
	 * Animation length in ms that show uses; it is 500 unless withDuration changes it.
	 */
	private int duration = 500;

	private TipDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		owner = context;
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		root = View.inflate(context, R.layout.dialog_tip, null);
		setContentView(root);
		titleText = (TextView) root.findViewById(R.id.tip_title);
		iconView = (ImageView) root.findViewById(R.id.tip_icon);
		messageText = (TextView) root.findViewById(R.id.tip_message);
		divider = root.findViewById(R.id.tip_divider);
		leftButton = (Button) root.findViewById(R.id.tip_button_left);
		rightButton = (Button) root.findViewById(R.id.tip_button_right);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	public static TipDialog getInstance(Context context) {
		// A different Context object, even an equal one, builds a new dialog and replaces the
		// cached one.
		if (instance == null || instance.owner != context) {
			instance = new TipDialog(context);
		}
		return instance;
	}

	public TipDialog withBackground(int drawableRes) {
		root.setBackgroundResource(drawableRes);
		return this;
	}

	public TipDialog withTitle(CharSequence title) {
		titleText.setText(title);
		return this;
	}

	public TipDialog withTitleColor(int color) {
		titleText.setTextColor(color);
		return this;
	}

	public TipDialog withMessage(CharSequence message) {
		messageText.setText(message);
		return this;
	}

	public TipDialog withDividerColor(String color) {
		// Takes a string that Color.parseColor accepts, such as #RRGGBB; a string it cannot parse
		// throws IllegalArgumentException.
		divider.setBackgroundColor(Color.parseColor(color));
		return this;
	}

	public TipDialog withIcon(Drawable icon) {
		iconView.setImageDrawable(icon);
		return this;
	}

	public TipDialog setCancelableOnTouchOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public TipDialog withDuration(int duration) {
		this.duration = duration;
		return this;
	}

	public TipDialog withAnimation(DialogAnimation animation) {
		this.animation = animation;
		return this;
	}

	public TipDialog withLeftButtonText(CharSequence text) {
		leftButton.setText(text);
		// Setting the text also shows the button; a button whose text is never set keeps the
		// layout's visibility.
		leftButton.setVisibility(View.VISIBLE);
		return this;
	}

	public TipDialog withRightButtonText(CharSequence text) {
		rightButton.setText(text);
		rightButton.setVisibility(View.VISIBLE);
		return this;
	}

	public TipDialog setLeftButtonClick(View.OnClickListener listener) {
		leftClick = listener;
		return this;
	}

	public TipDialog setRightButtonClick(View.OnClickListener listener) {
		rightClick = listener;
		return this;
	}

	@Override
	public void show() {
		super.show();
		if (animation != null) {
			// Runs only when withAnimation set an animation, on the root view after the dialog is
			// shown.
			root.startAnimation(animation.create(duration));
		}
	}

	@Override
	public void onClick(View v) {
		// Dismissing before the listener runs means a listener can configure and show the cached
		// dialog again without being undone.
		dismiss();
		// Any view other than the left button maps to the right listener.
		View.OnClickListener listener = v == leftButton ? leftClick : rightClick;
		if (listener != null) {
			listener.onClick(v);
		}
	}
}
