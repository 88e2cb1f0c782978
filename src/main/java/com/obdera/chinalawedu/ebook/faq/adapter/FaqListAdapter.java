/*
 * Adapter over a Faq list that setList can replace, with observers notified; a null list counts as
 * empty. Each row reuses convertView and fills the book name, the content, a status string and the
 * createTime formatted by DateFormatter. The book name is visible only when faqType is "0".
 */
package com.obdera.chinalawedu.ebook.faq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.faq.entity.Faq;
import com.obdera.chinalawedu.ebook.faq.util.DateFormatter;

import java.util.List;

/**
 * 答疑列表：提问内容、答复状态、时间；全部书的列表（faqType "0"）还显示书名
 */
public class FaqListAdapter extends BaseAdapter {
	private final Context context;
	private List<Faq> list;
	private final String faqType;

	public FaqListAdapter(Context context, List<Faq> list, String faqType) {
		this.context = context;
		this.list = list;
		this.faqType = faqType;
	}

	public void setList(List<Faq> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Faq getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_faq, parent, false);
		}
		Faq faq = getItem(position);
		TextView book = (TextView) view.findViewById(R.id.faq_item_book);
		// Visibility is set on every call because recycled rows may carry the other state.
		book.setVisibility("0".equals(faqType) ? View.VISIBLE : View.GONE);
		book.setText(faq.getBookName());
		((TextView) view.findViewById(R.id.faq_item_content)).setText(faq.getContent());
		// An answerStatus other than "1" gives unanswered. An answered row with readStatus "1" or
		// "2" gives answered. Any other readStatus, null included, gives new answer.
		int status = !"1".equals(faq.getAnswerStatus()) ? R.string.faq_unanswered
				: "1".equals(faq.getReadStatus()) || "2".equals(faq.getReadStatus()) ? R.string.faq_answered
						: R.string.faq_new_answer;
		((TextView) view.findViewById(R.id.faq_item_status)).setText(status);
		((TextView) view.findViewById(R.id.faq_item_time)).setText(DateFormatter.format(faq.getCreateTime()));
		return view;
	}
}
