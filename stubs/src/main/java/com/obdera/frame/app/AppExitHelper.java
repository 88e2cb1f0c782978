// Stand-in for the maker's framework: leaving the app by finishing every open activity.
package com.obdera.frame.app;

import android.content.Context;

import com.obdera.frame.activity.BaseApplication;

public class AppExitHelper {

	/** Finishes all activities in the activity stack; the process is not killed. */
	public static void exit(Context context) {
		BaseApplication.getInstance().getActivityManager().clear();
	}
}
