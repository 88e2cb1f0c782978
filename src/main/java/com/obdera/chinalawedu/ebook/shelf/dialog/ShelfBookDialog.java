/*
 * Shows an AlertDialog titled with the book name that lists "read" and "delete", and passes the
 * tapped index to the listener. The item order fixes the indices, so OPEN (0) and DELETE (1) must
 * stay in step with the array in showDialog.
 */
package com.obdera.chinalawedu.ebook.shelf.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 长按书架上的书弹出的菜单：阅读、删除
 */
public class ShelfBookDialog {
	public static final int OPEN = 0;
	public static final int DELETE = 1;

	/** 选中了菜单的一项（OPEN或DELETE） */
	public interface ShelfBookSelectListener {
		void onSelect(int which);
	}

	private final Context context;
	private final String bookName;
	private ShelfBookSelectListener listener;

	public ShelfBookDialog(Context context, String bookName, int isBuy) {
		this.context = context;
		this.bookName = bookName;
	}

	public void setOnSelectListener(ShelfBookSelectListener listener) {
		this.listener = listener;
	}

	public void showDialog() {
		new AlertDialog.Builder(context).setTitle(bookName)
				.setItems(new String[] { "阅读", "删除" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no listener the tap only dismisses the dialog, since setItems
						// closes it on any item click.
						if (listener != null) {
							listener.onSelect(which);
						}
					}
				}).show();
	}
}
