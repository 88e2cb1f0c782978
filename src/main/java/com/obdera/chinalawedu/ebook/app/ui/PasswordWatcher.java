/*
 * ClearIconWatcher bound to the register page's passwordEdit and passwordIcon.
 */
package com.obdera.chinalawedu.ebook.app.ui;

/**
 * 密码输入框有内容且有焦点时显示清除图标
 */
class PasswordWatcher extends ClearIconWatcher {

	PasswordWatcher(RegisterActivity activity) {
		super(activity.passwordEdit, activity.passwordIcon);
	}
}
