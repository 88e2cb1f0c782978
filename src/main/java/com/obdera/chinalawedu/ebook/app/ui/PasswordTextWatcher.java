/*
 * ClearIconWatcher bound to the login page's passwordEdit and passwordIcon.
 */
package com.obdera.chinalawedu.ebook.app.ui;

/**
 * 登录页密码输入框有内容且有焦点时显示清除图标
 */
class PasswordTextWatcher extends ClearIconWatcher {

	PasswordTextWatcher(LoginActivity activity) {
		super(activity.passwordEdit, activity.passwordIcon);
	}
}
