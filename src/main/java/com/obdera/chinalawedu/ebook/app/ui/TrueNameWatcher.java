/*
 * ClearIconWatcher bound to the register page's trueNameEdit and trueNameIcon.
 */
package com.obdera.chinalawedu.ebook.app.ui;

/**
 * 真实姓名输入框有内容且有焦点时显示清除图标
 */
class TrueNameWatcher extends ClearIconWatcher {

	TrueNameWatcher(RegisterActivity activity) {
		super(activity.trueNameEdit, activity.trueNameIcon);
	}
}
