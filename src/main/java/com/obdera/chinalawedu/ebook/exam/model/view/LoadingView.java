/*
 * Inflates the loading layout as a plain view that the caller places over its page. show and hide
 * only toggle visibility, so the view must already be in a layout.
 */
package com.obdera.chinalawedu.ebook.exam.model.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;

/**
 * 盖在页面上的等待提示：转圈和一行文字
 */
public class LoadingView {
	private final View view;
	private final TextView text;

	public LoadingView(Context context) {
		view = View.inflate(context, R.layout.dialog_loading, null);
		// The top byte 0x80 gives roughly half alpha over black, so the page stays faintly visible
		// underneath.
		view.setBackgroundColor(0x80000000);
		// 挡住下面的点击
		view.setClickable(true);
		text = (TextView) view.findViewById(R.id.loading_text);
	}

	public void setText(String msg) {
		text.setText(msg);
	}

	public View getView() {
		return view;
	}

	public void show() {
		view.setVisibility(View.VISIBLE);
	}

	public void hide() {
		view.setVisibility(View.GONE);
	}
}
