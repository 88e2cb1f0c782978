/*
 * Inflates the reading page's top bar and routes clicks on its back, buy, FAQ and bookmark buttons
 * through one handler to a Listener set later by the host. The host puts getView() into its own
 * layout. It then drives the bar only through the setters: buy visibility, bookmark selection, FAQ
 * badge text and whole-bar visibility.
 */
package com.obdera.chinalawedu.ebook.read.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;

/**
 * 阅读页顶栏：返回、购买（未购买时）、答疑（带未读数）、书签（本页有书签时为选中状态）
 */
public class TopMenuView implements View.OnClickListener {

	/**
	 * Callbacks for the four top-bar buttons; each is called on the UI thread from onClick.
	 */
	public interface Listener {
		void onBack();

		void onBuy();

		void onFaq();

		/** 加上或去掉本页书签 */
		void onBookmark();
	}

	private final View view;
	private final View buyButton;
	private final View bookmarkButton;
	private final TextView faqCount;
	private Listener listener;

	public TopMenuView(Context context) {
		// Inflated without a parent, so the view is detached until the host adds getView() to a
		// container.
		view = LayoutInflater.from(context).inflate(R.layout.view_read_top_menu, null);
		buyButton = view.findViewById(R.id.read_top_buy);
		bookmarkButton = view.findViewById(R.id.read_top_bookmark);
		faqCount = (TextView) view.findViewById(R.id.read_top_faq_count);
		view.findViewById(R.id.read_top_back).setOnClickListener(this);
		view.findViewById(R.id.read_top_faq).setOnClickListener(this);
		buyButton.setOnClickListener(this);
		bookmarkButton.setOnClickListener(this);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public View getView() {
		return view;
	}

	/**
	 * isBuy true means the book is already owned, so the buy button is removed from layout (GONE,
	 * not just hidden).
	 */
	public void setBuy(boolean isBuy) {
		buyButton.setVisibility(isBuy ? View.GONE : View.VISIBLE);
	}

	/**
	 * @param hasBookmark 本页有书签
	 */
	public void setBookmarked(boolean hasBookmark) {
		// Only sets the selected state the layout can draw; adding or removing the bookmark is
		// left to Listener.onBookmark.
		bookmarkButton.setSelected(hasBookmark);
	}

	public void showFaqCount(String count) {
		// The text is shown as given, so the caller formats the count (for example "3" or "99+").
		faqCount.setText(count);
		faqCount.setVisibility(View.VISIBLE);
	}

	public void hideFaqCount() {
		faqCount.setVisibility(View.GONE);
	}

	public void show() {
		view.setVisibility(View.VISIBLE);
	}

	public void hide() {
		view.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive before setListener is called are dropped.
		if (listener == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.read_top_back) {
			listener.onBack();
		} else if (id == R.id.read_top_buy) {
			listener.onBuy();
		} else if (id == R.id.read_top_faq) {
			listener.onFaq();
		} else if (id == R.id.read_top_bookmark) {
			listener.onBookmark();
		}
	}
}
