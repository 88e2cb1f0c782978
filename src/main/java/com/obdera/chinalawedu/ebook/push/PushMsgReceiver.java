/*
 * Saves each incoming push notification text into local storage through PushDao.
 */
package com.obdera.chinalawedu.ebook.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.chinalawedu.ebook.push.dao.PushDao;

/**********************************
 * 功能说明：	推送消息接收广播
 */

public class PushMsgReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = context.getPackageName();
		// Only the action prefixed with this app's package name is handled; the
		// NOTIFICATION_MESSAGE extra is passed to saveMessage as it is.
		if(intent.getAction().equals(packageName + ".push.SHOW_NOTIFICATION")){
			String message = intent.getStringExtra("NOTIFICATION_MESSAGE");
			PushDao manager=new PushDao(context);
			manager.saveMessage(message);
		}
	}

}
