/*
 * A single-method callback that a shelf background task calls once its work is done.
 */
package com.obdera.chinalawedu.ebook.shelf.task.callback;

/**
 * 书架后台任务（保存书）结束时在主线程回调
 */
public interface ShelfTaskCallback {

	void onTaskFinished();
}
