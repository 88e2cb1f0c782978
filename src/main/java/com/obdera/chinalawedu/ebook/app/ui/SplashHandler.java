/*
 * Handler for the splash page's login-state messages; each known case either starts a re-login
 * request or loads startup data directly, and any other what value is ignored.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.os.Handler;
import android.os.Message;

import com.obdera.chinalawedu.ebook.app.entity.PageExtra;

/**
 * 启动页：110 有保存的用户且能联网，重新登录；111 有保存的用户但不能联网，离线登录；112 没有登录信息
 */
class SplashHandler extends Handler {

	private final SplashActivity activity;

	SplashHandler(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 110:
			activity.requestLogin();
			break;
		case 111:
			// In the offline case PageExtra takes the saved user's id and name with no server
			// call.
			PageExtra.setUserId(activity.user.getUserId());
			PageExtra.setUserName(activity.user.getUsername());
			PageExtra.setAutoLogin(true);
			activity.loadStartData();
			break;
		case 112:
			activity.loadStartData();
			break;
		}
	}
}
