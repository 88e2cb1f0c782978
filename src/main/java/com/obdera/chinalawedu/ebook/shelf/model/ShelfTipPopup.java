/*
 * Popup built entirely in code: a vertical list of tip texts over a near-opaque white background,
 * closed by a tap anywhere on it.
 */
package com.obdera.chinalawedu.ebook.shelf.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 书架底部弹出的提示，点一下关上
 */
public class ShelfTipPopup extends PopupWindow implements View.OnClickListener {

	public ShelfTipPopup(Context context, List<ShelfTip> tips, String uid) {
		// The LinearLayout is created in the super call and fetched back with getContentView,
		// since fields can't be set before super.
		super(new LinearLayout(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = (LinearLayout) getContentView();
		layout.setOrientation(LinearLayout.VERTICAL);
		// ARGB: alpha 0xEE over white, so slightly see-through.
		layout.setBackgroundColor(0xEEFFFFFF);
		layout.setOnClickListener(this);
		// One TextView per tip in list order; an empty list gives an empty popup.
		for (ShelfTip tip : tips) {
			TextView text = new TextView(context);
			// setPadding takes raw pixels, so the spacing varies with screen density.
			text.setPadding(24, 12, 24, 12);
			text.setText(tip.getContent());
			layout.addView(text);
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
