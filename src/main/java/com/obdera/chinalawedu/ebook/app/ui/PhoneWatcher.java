/*
 * ClearIconWatcher bound to the register page's phoneEdit and phoneIcon.
 */
package com.obdera.chinalawedu.ebook.app.ui;

/**
 * 手机号输入框有内容且有焦点时显示清除图标
 */
class PhoneWatcher extends ClearIconWatcher {

	PhoneWatcher(RegisterActivity activity) {
		super(activity.phoneEdit, activity.phoneIcon);
	}
}
