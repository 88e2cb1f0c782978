/*
 * Reply handler for the sid login that inherits RegisterLoginSuccessListener's handling unchanged.
 */
package com.obdera.chinalawedu.ebook.app.ui;

/**
 * 用注册返回的sid登录的结果，处理同账号密码登录
 */
class SidLoginSuccessListener extends RegisterLoginSuccessListener {

	SidLoginSuccessListener(RegisterActivity activity) {
		super(activity);
	}
}
