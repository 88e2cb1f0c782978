/*
 * Joins the ids in selectedBooks in list order, e.g. ids 3 and 9 give "3,9". It then starts
 * OrderActivity or LoginActivity by class name, depending on the auto-login flag.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import android.content.Intent;
import android.view.View;

import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;

/**
 * 去结算：已登录进订单页，否则先登录（登录页再转订单页）；都带上所选书的id（"selectBooks"，逗号分隔）
 */
class PayClickListener implements View.OnClickListener {

	private final HasSelectedActivity activity;

	PayClickListener(HasSelectedActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		StringBuilder ids = new StringBuilder();
		for (EbookInfo book : activity.selectedBooks) {
			// An empty selection sends an empty string.
			if (ids.length() > 0) {
				ids.append(',');
			}
			ids.append(book.getBookId());
		}
		String target = PageExtra.isAutoLogin() ? "com.obdera.chinalawedu.ebook.shopping.ui.OrderActivity"
				: "com.obdera.chinalawedu.ebook.app.ui.LoginActivity";
		// Class names are given as strings, so neither target screen is referenced at compile
		// time.
		Intent intent = new Intent().setClassName(activity, target);
		intent.putExtra("selectBooks", ids.toString());
		activity.startActivity(intent);
	}
}
