// Stand-in for the maker's widget library: a status-bar notification with a progress bar.
package com.obdera.lib.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class ProgressNotification {

	private static final String CHANNEL = "progress";
	private static int lastId;

	private final NotificationManager manager;
	private final Notification.Builder builder;
	private final String title;
	private final int id;

	private ProgressNotification(Context context, String title, int iconRes) {
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, title,
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(iconRes).setContentTitle(title).setOngoing(true).setOnlyAlertOnce(true);
		this.title = title;
		synchronized (ProgressNotification.class) {
			id = ++lastId;
		}
	}

	/** title: the notification's heading until the first progress. */
	public static ProgressNotification create(Context context, String title, int iconRes) {
		return new ProgressNotification(context, title, iconRes);
	}

	/** Shows percent (0-100) under the given title; any thread. */
	public synchronized void setProgress(int percent, String title) {
		builder.setContentTitle(title).setContentText(this.title + " " + percent + "%")
				.setProgress(100, percent, false);
		manager.notify(id, builder.build());
	}

	public synchronized void cancel() {
		manager.cancel(id);
	}
}
