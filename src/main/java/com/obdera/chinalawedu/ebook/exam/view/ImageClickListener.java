/*
 * Opens ShowImageActivity from the ExamImageView's own context, passing the view's content as the
 * "content" extra. The content is read at click time, so the latest value is sent.
 */
package com.obdera.chinalawedu.ebook.exam.view;

import android.content.Intent;
import android.view.View;

import com.obdera.chinalawedu.ebook.exam.ui.ShowImageActivity;

/**
 * 点击表格、图片：全屏放大显示
 */
class ImageClickListener implements View.OnClickListener {
	private final ExamImageView imageView;

	ImageClickListener(ExamImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(imageView.getMyContext(), ShowImageActivity.class);
		intent.putExtra("content", imageView.getContent());
		imageView.getMyContext().startActivity(intent);
	}
}
