/*
 * Shows one shop category's books in a list and loads them with a signed getBookList request.
 * Tapping a row opens the detail screen, and the adapter's callback adds books to the cart. The
 * host must be BookListActivity, which receives title slide calls while scrolling and the
 * fly-to-cart animation. tipView carries the loading, offline and empty states.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.app.util.DeviceStateChecker;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.shopping.adapter.ShopBookAdapter;
import com.obdera.chinalawedu.ebook.shopping.request.BookListRequest;
import com.obdera.chinalawedu.ebook.shopping.service.OrderManager;
import com.obdera.chinalawedu.ebook.shopping.util.CartHelper;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.HttpUtils;
import com.obdera.lib.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书城一个分类（专业）的书。参数："className"、"classID"、"count"（分类数）
 */
public class BookListFragment extends Fragment implements ShopBookAdapter.CartListener {

	private String classId;
	private int classCount;
	private ListView bookListView;
	private TextView tipView;
	private final List<ShelfBook> books = new ArrayList<ShelfBook>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments must hold classID and count. A missing count reads as 0, which turns title
		// sliding off.
		classId = getArguments().getString("classID");
		classCount = getArguments().getInt("count");
		View view = inflater.inflate(R.layout.fragment_book_list, container, false);
		bookListView = (ListView) view.findViewById(R.id.book_list);
		tipView = (TextView) view.findViewById(R.id.book_list_tip);
		bookListView.setAdapter(new ShopBookAdapter(getActivity(), books, this));
		bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent().setClassName(getActivity(),
						"com.obdera.chinalawedu.ebook.shopping.ui.BookDetailsActivity");
				intent.putExtra("book", books.get(position));
				startActivity(intent);
			}
		});
		// Title sliding is only installed when there are several categories.
		if (classCount > 1) {
			bookListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView list, int scrollState) {
				}

				// getChildAt(0).getTop() is the first visible row's offset, e.g. -30 when scrolled
				// 30 pixels into it. The checks skip an empty list and a detached fragment.
				@Override
				public void onScroll(AbsListView list, int first, int visibleCount, int totalCount) {
					// 向下滚动后收起标题，回到顶部时放下
					if (list.getChildCount() > 0 && getActivity() != null) {
						((BookListActivity) getActivity()).slideTitle(first > 0, list.getChildAt(0).getTop());
					}
				}
			});
		}
		loadBooks();
		return view;
	}

	private void loadBooks() {
		// No network or a restricted device stops before any request and shows the offline tip.
		if (!NetworkUtils.isNetworkAvailable(getActivity()) || DeviceStateChecker.isRestricted(getActivity())) {
			tipView.setText(R.string.please_online_fault);
			return;
		}
		tipView.setText(R.string.shopping_booklist_loading);
		String time = DateUtils.formatDate(new Date());
		Map<String, String> params = new HashMap<String, String>();
		// pkey signs classId + time + the personal key, the same scheme as
		// PayDataProvider.buildUrl with classID as the only signed value. The same time string
		// must also be sent as time.
		params.put("pkey", SignUtils.sign(classId + time + AppConfig.getPersonalKey()));
		params.put("time", time);
		params.put("classID", classId);
		params.put("phoneType", "1");
		String url = HttpUtils.buildUrl(AppConfig.getApiUrl() + "/newApi/bookshop/getBookList.shtm", params);
		BaseApplication.getInstance().getRequestQueue().add(new BookListRequest(url,
				new Response.Listener<List<ShelfBook>>() {
					@Override
					public void onResponse(List<ShelfBook> response) {
						// The list is refilled in place because the adapter holds this same
						// instance; replacing the field would leave it showing stale rows.
						books.clear();
						books.addAll(response);
						((ShopBookAdapter) bookListView.getAdapter()).notifyDataSetChanged();
						// The tip hides when books arrived. When the list is empty, it stays
						// visible and switches to the no-data text.
						tipView.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
						tipView.setText(R.string.please_date_fault);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only the text changes; rows from an earlier load stay in the list.
						tipView.setText(R.string.please_online_fault);
					}
				}));
	}

	@Override
	public void onAddToCart(ShelfBook book, ImageView cover) {
		// Checked in order: already bought, then already in the cart, then added. Only the add
		// path animates.
		if (new ShelfBookChecker(getActivity()).isBookPurchased(PageExtra.getUserId(), book.getBookId())) {
			TipHelper.showTip(getActivity(), R.drawable.tips_warning, R.string.bookdetails_book_isorder);
		} else if (new OrderManager(getActivity()).isInCart(book.getBookId())) {
			TipHelper.showTip(getActivity(), R.drawable.tips_warning, R.string.bookdetails_book_hasselect);
		} else {
			CartHelper.addToCart(getActivity(), book.getBookId(), book.getBookName(), book.getPrice(),
					book.getOriginalPrice(), book.getCoverUrl());
			// The cover's window coordinates give the animation's start point.
			int[] location = new int[2];
			cover.getLocationInWindow(location);
			((BookListActivity) getActivity()).animateToCart(cover.getDrawable(), location);
		}
	}
}
