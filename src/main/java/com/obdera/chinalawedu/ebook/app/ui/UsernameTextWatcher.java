/*
 * ClearIconWatcher bound to the login page's usernameEdit and usernameIcon.
 */
package com.obdera.chinalawedu.ebook.app.ui;

/**
 * 登录页用户名输入框有内容且有焦点时显示清除图标
 */
class UsernameTextWatcher extends ClearIconWatcher {

	UsernameTextWatcher(LoginActivity activity) {
		super(activity.usernameEdit, activity.usernameIcon);
	}
}
