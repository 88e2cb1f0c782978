/*
 * Static helpers over the stored cart. Each one opens its own OrderManager, does one operation and
 * closes it before returning, so callers never hold the cart open.
 */
package com.obdera.chinalawedu.ebook.shopping.util;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.shopping.service.OrderManager;

/**
 * 加入购物车与购物车图标上的数量
 */
public class CartHelper {

	public static void addToCart(Context context, String bookId, String bookName, String price,
			String originalPrice, String coverUrl) {
		OrderManager cart = new OrderManager(context);
		cart.addBook(bookId, bookName, price, originalPrice, coverUrl);
		cart.close();
	}

	/** 购物车图标上的数量角标；购物车为空时隐藏角标 */
	public static void refreshCartCount(Context context, TextView countView, RelativeLayout badgeLayout) {
		OrderManager cart = new OrderManager(context);
		// The count is read before close and the views change afterwards, so the cart is not open
		// while the UI is touched.
		int count = cart.getCount();
		cart.close();
		countView.setText(String.valueOf(count));
		badgeLayout.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
	}
}
