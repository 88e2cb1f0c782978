/*
 * ClearIconWatcher bound to the register page's usernameEdit and nameIcon.
 */
package com.obdera.chinalawedu.ebook.app.ui;

/**
 * 用户名输入框有内容且有焦点时显示清除图标
 */
class UsernameWatcher extends ClearIconWatcher {

	UsernameWatcher(RegisterActivity activity) {
		super(activity.usernameEdit, activity.nameIcon);
	}
}
