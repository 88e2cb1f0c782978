/*
 * Turns battery broadcasts into a percentage for the reader's battery icon.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * 电量变化：换电池图标
 */
class BatteryReceiver extends BroadcastReceiver {

	private final ReadActivity act;

	BatteryReceiver(ReadActivity act) {
		this.act = act;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Scale defaults to 100 when absent. Level 45 with scale 50 gives 90. A scale of 0 or less
		// is skipped to avoid dividing by zero, and results above 100 are capped.
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		if (scale > 0) {
			act.updateBatteryIcon(Math.min(100, intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale));
		}
	}
}
