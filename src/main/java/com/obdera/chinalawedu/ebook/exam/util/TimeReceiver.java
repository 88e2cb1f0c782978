/*
 * On each minute tick broadcast, formats the current time as HH:mm and passes it to every
 * registered listener; other actions are ignored.
 */
package com.obdera.chinalawedu.ebook.exam.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeReceiver extends BroadcastReceiver {
	/**
	 * Static, so every receiver instance, and both addListener and removeListener, share this one
	 * list.
	 */
	public static ArrayList<TimeListener> listeners = new ArrayList<TimeReceiver.TimeListener>();

	public TimeReceiver() {
		super();
	}

	public static interface TimeListener {
		void onTimeTick(String time);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			String time = format.format(new Date());
			// Listeners are called in the order they were added.
			for (TimeListener l : listeners) {
				l.onTimeTick(time);
			}
		}
	}

	public void addListener(TimeListener l) {
		listeners.add(l);
	}

	public void removeListener(TimeListener l) {
		listeners.remove(l);
	}

}
