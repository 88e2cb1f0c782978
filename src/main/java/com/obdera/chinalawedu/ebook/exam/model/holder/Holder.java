/*
 * Contract for an object that exposes the root view of one screen part.
 */
package com.obdera.chinalawedu.ebook.exam.model.holder;

import android.view.View;

/**
 * 持有一个界面的根视图
 */
public interface Holder {
	View getView();
}
