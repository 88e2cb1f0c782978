/*
 * Handles taps in ReadView's two popups. For a text selection it builds a MarkRecord from
 * SelectionHandleManager and then records a question, opens the note dialog, or saves a highlight
 * or wave line. For a tapped mark it uses the button's tag as the key to show notes or questions,
 * or to delete marks. Every tap first hides the mark popup and resets the selected handle.
 */
package com.obdera.chinalawedu.ebook.read.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.faq.entity.Faq;
import com.obdera.chinalawedu.ebook.faq.ui.FaqDetailActivity;
import com.obdera.chinalawedu.ebook.read.core.MarkRecord;
import com.obdera.chinalawedu.ebook.read.core.NoteRecord;
import com.obdera.chinalawedu.ebook.read.core.PageNavCache;
import com.obdera.chinalawedu.ebook.read.core.SelectionHandleManager;
import com.obdera.chinalawedu.ebook.read.data.HistoryManager;

import java.util.ArrayList;

/**
 * 选中文字后的弹框（提问、笔记、高亮、波浪线），以及点在标记上的弹框（看笔记、看提问、删高亮、删波浪线）
 */
class ReadViewClickListener implements View.OnClickListener, ReadMenuDialog.Listener {

	private final ReadView view;

	ReadViewClickListener(ReadView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		SelectionHandleManager selection = SelectionHandleManager.getInstance();
		// A tag that is not a String gives an empty key.
		String key = v.getTag() instanceof String ? (String) v.getTag() : "";
		int id = v.getId();
		view.hideMarkPopup();
		view.selectedHandle = 0;
		if (id == R.id.ask_btn) {
			// 提问时引用的文字及其位置（起点pid:下标:终点pid:下标<gg>所选文字），由阅读页的提问框读取
			MarkRecord mark = selection.createMark(view.getUid(), MarkRecord.TYPE_FAQ);
			// A null mark from createMark leaves the selection and history untouched.
			if (mark != null) {
				HistoryManager.getInstance().add(view.getUid(), MarkRecord.TYPE_FAQ, mark.startPid + ":"
						+ mark.startIndex + ":" + mark.endPid + ":" + mark.endIndex + "<gg>" + mark.selectedText);
				selection.clearSelection();
				view.invalidate();
				view.actionListener.onMessage(MarkRecord.TYPE_FAQ, mark.selectedText);
			}
		} else if (id == R.id.note_btn) {
			MarkRecord mark = selection.createMark(view.getUid(), MarkRecord.TYPE_NOTE);
			if (mark != null) {
				// The note mark is not saved here; saving happens only if the dialog calls
				// onNoteSaved, which forwards to view.addNote.
				view.menuDialog = new ReadMenuDialog(view.getContext(), mark.selectedText, this);
				view.menuDialog.show();
			}
		} else if (id == R.id.high_btn || id == R.id.line_btn) {
			MarkRecord mark = selection.createMark(view.getUid(),
					id == R.id.high_btn ? MarkRecord.TYPE_HIGHLIGHT : MarkRecord.TYPE_WAVE);
			if (mark != null) {
				view.noteRepository.saveMark(mark);
				// The mark goes both into the repository and into PageNavCache's mark list before
				// the page cache is rebuilt.
				PageNavCache.getInstance().marks.add(mark);
				selection.clearSelection();
				view.refreshPageCache();
				view.invalidate();
			}
		} else {
			view.removeDeletePopup();
			if (id == R.id.look_note) {
				ArrayList<NoteRecord> notes = view.noteRepository.getNotes(key);
				view.actionListener.showNoteList(notes);
			} else if (id == R.id.look_faq) {
				ArrayList<Faq> faqs = view.noteRepository.getFaqs(key);
				// Exactly one question opens its detail screen directly with request code 1987,
				// several open the list, and none does nothing.
				if (faqs.size() == 1) {
					Intent intent = new Intent(view.getContext(), FaqDetailActivity.class);
					intent.putExtra("faq", faqs.get(0));
					((Activity) view.getContext()).startActivityForResult(intent, 1987);
				} else if (faqs.size() > 1) {
					view.actionListener.showFaqList(faqs);
				}
			} else if (id == R.id.delete_high || id == R.id.delete_wave) {
				view.noteRepository.deleteMarks(key);
				view.refreshPageCache();
				view.invalidate();
			}
		}
	}

	/**
	 * 笔记对话框保存
	 */
	@Override
	public void onNoteSaved(String content) {
		view.addNote(content);
	}
}
