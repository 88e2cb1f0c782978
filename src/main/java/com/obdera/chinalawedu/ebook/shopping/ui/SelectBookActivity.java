/*
 * Lists books passed in the "bookList" intent extra, after dropping those already on the current
 * user's shelf, and shows an empty layout when none remain. initLayout reads the user id and the
 * list, initContent filters them and chooses which view is visible, and onDestroy removes the
 * activity from the application's activity manager.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.shopping.adapter.SelectBookAdapter;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;

import java.util.ArrayList;

/**
 * 选择图书页面
 *
 */
public class SelectBookActivity extends BaseActivity {
	
	private ArrayList<ShelfBook> bookList;
	private String userId;

	private ListView bookListView;
	private View backView;
	private LinearLayout emptyLayout;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_select_book);
		userId = PageExtra.getUserId();
		Intent intent = getIntent();
		// Null when the extra is absent; initContent then shows the empty layout.
		bookList = (ArrayList<ShelfBook>) intent.getSerializableExtra("bookList");
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void findViews() {
		bookListView = (ListView) findViewById(R.id.lv_select_book);
		backView = findViewById(R.id.back);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_no_book);
	}

	@Override
	protected void setListeners() {
		backView.setOnClickListener(this);
	}

	@Override
	protected void initContent() {
		// removeShelfBooks edits bookList in place and returns it, so the adapter gets the
		// filtered list.
		if(bookList != null && removeShelfBooks(bookList).size() > 0){
			bookListView.setAdapter(new SelectBookAdapter(this,bookList));
			bookListView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}else{
			bookListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void releaseResources() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}

		// The base handler still runs for every click after the back case.
		super.onClick(v);
	}
	/**
	 * 移除用户已有的图书
	 * 
	 * @param bookList
	 * @return
	 */
	private ArrayList<ShelfBook> removeShelfBooks(ArrayList<ShelfBook> bookList) {
		ShelfBookChecker checker = new ShelfBookChecker(this);
		// The shelf ids come back comma-separated; each one is looked up as a ShelfBook and
		// removed from the list when an equal book is present.
		String shelfIds = checker.getShelfBookIds(userId);
		String[] ids = shelfIds.split(",");
		for (String bookId : ids) {
			ShelfBook bookItem = checker.getBookById(bookId);
			if (bookList.contains(bookItem)) {
				// List.remove drops only the first equal element, so one shelf id removes at most
				// one duplicate entry.
				bookList.remove(bookItem);
			}
		}
		return bookList;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication application = (BaseApplication) getApplication();
		application.getActivityManager().removeActivity(this);
	}

}
