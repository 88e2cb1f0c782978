/*
 * Error callback for the sid login that inherits RegisterLoginErrorListener's handling unchanged.
 */
package com.obdera.chinalawedu.ebook.app.ui;

/**
 * 用sid登录的请求失败，处理同账号密码登录
 */
class SidLoginErrorListener extends RegisterLoginErrorListener {

	SidLoginErrorListener(RegisterActivity activity) {
		super(activity);
	}
}
