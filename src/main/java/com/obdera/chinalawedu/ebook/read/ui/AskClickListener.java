/*
 * Handles the ask box of the reading screen. On send it builds a highlight-style mark from the
 * latest saved question quote. It saves a question record and a mark that point at each other
 * through a random oid. It then stores a local FAQ entry and submits it. The isSending flag on the
 * activity blocks a second submit until an error listener clears it.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.faq.entity.Faq;
import com.obdera.chinalawedu.ebook.faq.util.FaqRequest;
import com.obdera.chinalawedu.ebook.read.core.MarkRecord;
import com.obdera.chinalawedu.ebook.read.data.BookChapter;
import com.obdera.chinalawedu.ebook.read.data.BookDataManager;
import com.obdera.chinalawedu.ebook.read.data.BookLoader;
import com.obdera.chinalawedu.ebook.read.data.HistoryManager;
import com.obdera.chinalawedu.ebook.read.data.QuestionRecord;

import java.util.UUID;

/**
 * 提问框：取消；发送时记下引用的位置（提问记录和提问标记，以oid相连），存入本地答疑库并提交
 */
class AskClickListener implements View.OnClickListener {

	private final ReadActivity act;

	/** 正在发送或待重发的提问 */
	Faq faq;

	AskClickListener(ReadActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.hideKeyboard(v);
		if (v.getId() == R.id.cancel_ask) {
			act.hideAskView();
			return;
		}
		String text = ((EditText) act.askView.findViewById(R.id.content_ask)).getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(act, R.string.exam_ask_question_tip, Toast.LENGTH_SHORT).show();
			return;
		}
		// Ignores the tap while a submit is in flight or when it follows the previous tap too
		// closely.
		if (act.isSending || ReadActivity.isDoubleClick()) {
			return;
		}
		act.isSending = true;
		String uid = PageExtra.getUserId();
		// 引用：起点pid:下标:终点pid:下标<gg>所选文字（阅读视图点提问时记下）
		String[] quote = HistoryManager.getInstance().getLatest(uid, MarkRecord.TYPE_FAQ).content.split("<gg>", 2);
		String[] pos = quote[0].split(":");
		BookDataManager book = BookDataManager.getInstance();
		MarkRecord mark = new MarkRecord();
		mark.type = MarkRecord.TYPE_FAQ;
		mark.startPid = pos[0];
		mark.startIndex = Integer.parseInt(pos[1]);
		mark.endPid = pos[2];
		mark.endIndex = Integer.parseInt(pos[3]);
		mark.selectedText = quote.length > 1 ? quote[1] : "";
		// A negative block lookup result is clamped to 0, so the question is filed under the first
		// chapter.
		mark.htmlIndex = Math.max(book.indexOfBlock(mark.startPid), 0);
		BookChapter chapter = book.getChapters().get(mark.htmlIndex);
		QuestionRecord r = new QuestionRecord();
		r.oid = UUID.randomUUID().toString();
		r.bookId = ReadActivity.bookId;
		r.bookName = book.bookName;
		r.chapterId = chapter.chapterId;
		r.chapterName = chapter.name;
		r.sectionId = chapter.sectionId;
		r.sectionName = chapter.sectionName;
		r.htmlIndex = mark.htmlIndex;
		r.offset = mark.startIndex;
		r.pid = mark.startPid;
		// The question record is saved first so its oid exists before the mark stores it as its
		// content.
		act.readRecordDao.saveQuestionRecord(uid, r);
		// The mark's content holds the oid, which links the drawn mark to its question record.
		mark.content = r.oid;
		new BookLoader().saveMark(mark);

		faq = new Faq();
		faq.setFaqType("2");
		faq.setIsFirstAsk("1");
		faq.setOid(r.oid);
		faq.setEbookId(r.bookId);
		faq.setBookId(r.bookId);
		faq.setBookName(r.bookName);
		faq.setChapterId(r.chapterId);
		faq.setChapterName(r.chapterName);
		faq.setSectionId(r.sectionId);
		faq.setSectionName(r.sectionName);
		faq.setContent(text);
		faq.setQuoteContent(mark.selectedText);
		faq.setUploadStatus("1");
		act.faqManager.save(faq);

		act.hideAskView();
		// The cached pages are rebuilt so the new question mark shows without paging away.
		act.readView.refreshPageCache();
		act.readView.invalidate();
		act.showSendingDialog();
		send();
	}

	void send() {
		FaqRequest.send(act, faq, act.responseListener, act.errorListener);
	}
}
