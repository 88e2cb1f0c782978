/*
 * Deletes one book from the cart by id in storage and from the activity's in-memory list, then
 * refreshes the list and the total.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.shopping.adapter.SelectedBookAdapter;
import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;

/**
 * 从购物车删除一本书，更新列表和合计；删空时同空购物车一样提示并关闭
 */
class SelectedBookItemListener implements SelectedBookAdapter.ItemListener {

	private final HasSelectedActivity activity;

	SelectedBookItemListener(HasSelectedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDelete(EbookInfo book) {
		activity.cartManager.removeBook(book.getBookId());
		activity.selectedBooks.remove(book);
		activity.updateList();
		activity.updateTotal();
		// Once the last book is gone, the screen shows a tip that there is nothing to order and
		// closes itself.
		if (activity.selectedBooks.isEmpty()) {
			TipHelper.showTip(activity, R.drawable.tips_warning, R.string.hasselect_no_order);
			activity.finish();
		}
	}
}
