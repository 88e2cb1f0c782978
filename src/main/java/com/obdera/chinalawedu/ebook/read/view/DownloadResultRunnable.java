/*
 * Applies an image download result on the UI thread. On failure it shows a toast. On success it
 * marks every ImageElement, in every chapter, whose file is the downloaded one, then rebuilds the
 * page cache and redraws.
 */
package com.obdera.chinalawedu.ebook.read.view;

import android.widget.Toast;

import com.obdera.chinalawedu.ebook.read.data.BookChapter;
import com.obdera.chinalawedu.ebook.read.data.BookDataManager;
import com.obdera.chinalawedu.ebook.read.element.ContentBlock;
import com.obdera.chinalawedu.ebook.read.element.ImageElement;

import java.io.File;

/**
 * 书中图片下载完成（在界面线程）：成功时该图片记为已下载并重画本页，失败时提示
 */
class DownloadResultRunnable implements Runnable {

	private final ReadView view;
	private final boolean success;
	private final String localPath;

	DownloadResultRunnable(ReadView view, boolean success, String localPath) {
		this.view = view;
		this.success = success;
		this.localPath = localPath;
	}

	@Override
	public void run() {
		if (!success) {
			Toast.makeText(view.getContext(), "图片获取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Paths are compared in absolute form, so a relative and an absolute spelling of the same
		// file still match.
		String path = new File(localPath).getAbsolutePath();
		for (BookChapter chapter : BookDataManager.getInstance().getChapters()) {
			// Chapters whose blockList is null are skipped.
			for (int i = 0; chapter.blockList != null && i < chapter.blockList.size(); i++) {
				ContentBlock block = chapter.blockList.get(i);
				if (block instanceof ImageElement && path.equals(new File(((ImageElement) block).localPath).getAbsolutePath())) {
					((ImageElement) block).downloaded = true;
				}
			}
		}
		view.refreshPageCache();
		view.invalidate();
	}
}
