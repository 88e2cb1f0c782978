/*
 * Dialog for writing a note, built from dialog_read_note. It shows the quoted selection and wires
 * the cancel and save buttons. A save with non-empty text closes the dialog and hands the trimmed
 * text to the Listener.
 */
package com.obdera.chinalawedu.ebook.read.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinalawedu.ebook.R;

/**
 * 记笔记的对话框：显示所选文字，输入笔记后保存
 */
public class ReadMenuDialog extends Dialog implements View.OnClickListener {

	public interface Listener {
		void onNoteSaved(String content);
	}

	private final EditText edit;
	private final Listener listener;

	public ReadMenuDialog(Context context, String selectedText, Listener listener) {
		super(context);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_read_note);
		((TextView) findViewById(R.id.read_note_quote)).setText(selectedText);
		edit = (EditText) findViewById(R.id.read_note_edit);
		findViewById(R.id.read_note_cancel).setOnClickListener(this);
		findViewById(R.id.read_note_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.read_note_save) {
			String content = edit.getText().toString().trim();
			// Blank or whitespace-only input shows a toast and keeps the dialog open with its
			// text.
			if (content.length() == 0) {
				Toast.makeText(getContext(), R.string.read_note_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			// Dismissed before the callback, so the listener runs with the dialog already gone.
			dismiss();
			listener.onNoteSaved(content);
		} else {
			dismiss();
		}
	}
}
