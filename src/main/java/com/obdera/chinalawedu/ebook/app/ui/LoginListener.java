/*
 * Re-login reply on the splash page: code 1 stores the user in PageExtra with auto login on, and
 * startup data loads in every case.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.content.ContentValues;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;

/**
 * 启动时用保存的用户重新登录：成功时记下登录的用户，然后加载启动数据
 */
class LoginListener implements Response.Listener<ContentValues> {

	private final SplashActivity activity;

	LoginListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ContentValues response) {
		// Comparing through Integer.valueOf(1).equals avoids unboxing, so a missing code counts as
		// failure.
		if (Integer.valueOf(1).equals(response.getAsInteger("code"))) {
			PageExtra.setUserId(response.getAsString("userId"));
			PageExtra.setUserName(response.getAsString("userName"));
			PageExtra.setAutoLogin(true);
		}
		activity.loadStartData();
	}
}
