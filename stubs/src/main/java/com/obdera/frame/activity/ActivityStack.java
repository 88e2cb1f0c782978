// Stand-in for the maker's framework: the application's list of open activities.
package com.obdera.frame.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

	private final List<Activity> activities = new ArrayList<Activity>();

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every tracked activity and empties the list. */
	public void clear() {
		List<Activity> open = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity activity : open) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
