// Stand-in for the maker's utility library: the progress dialog factory.
package com.obdera.lib.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtils {

	/** An unshown progress dialog with this message; needs an Activity context. */
	public static ProgressDialog createProgressDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		return dialog;
	}
}
