/*
 * Shows one or more notes as text on a dim overlay. attachTo adds the hidden layer to a
 * FrameLayout, and show fills it and brings it forward. A tap on the overlay or on the text hides
 * it and calls the ReadView listener's onClose.
 */
package com.obdera.chinalawedu.ebook.read.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.read.core.NoteRecord;

import java.util.List;

/**
 * 看笔记：所选文字和笔记内容，盖在阅读页上，点击关闭
 */
public class NotePopupMenu implements View.OnClickListener {

	private final ReadView.ReadViewListener listener;
	private final FrameLayout layer;
	private final TextView text;

	public NotePopupMenu(Context context, ReadView.ReadViewListener listener) {
		this.listener = listener;
		// 16 dp in pixels: on a screen with density 2 this is 32.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layer = new FrameLayout(context);
		layer.setBackgroundColor(0x80000000);
		layer.setOnClickListener(this);
		layer.setPadding(pad, pad, pad, pad);
		layer.setVisibility(View.GONE);
		text = new TextView(context);
		text.setBackgroundColor(0xfffdfaf0);
		text.setTextColor(0xff333333);
		text.setPadding(pad, pad, pad, pad);
		// The text also closes the popup, so a tap inside or outside the card dismisses it.
		text.setOnClickListener(this);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(text);
		layer.addView(scroll, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void attachTo(FrameLayout parent) {
		parent.addView(layer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public void show(List<NoteRecord> notes) {
		StringBuilder sb = new StringBuilder();
		for (NoteRecord note : notes) {
			// Each note is its quoted selected text, a line break, then the content; notes after
			// the first follow a blank line, so two notes give “A”, A's note, a blank line, “B”,
			// B's note.
			sb.append(sb.length() > 0 ? "\n\n" : "").append("“").append(note.getSelectedText()).append("”\n")
					.append(note.getContent());
		}
		text.setText(sb);
		layer.setVisibility(View.VISIBLE);
		layer.bringToFront();
	}

	public boolean isShowing() {
		return layer.getVisibility() == View.VISIBLE;
	}

	public void dismiss() {
		layer.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		listener.onClose();
	}
}
