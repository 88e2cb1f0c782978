/*
 * Shows a book image full screen on a black layer added to the reading view's parent. show
 * measures the file, picks a power-of-two sample size near the view's longer side, decodes the
 * image and attaches the layer. dismiss detaches the layer and recycles the bitmap, so at most one
 * bitmap is held at a time.
 */
package com.obdera.chinalawedu.ebook.read.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 全屏看书中图片：盖在阅读视图的父布局上，点击或返回键关闭
 */
public class ImageViewDialog implements View.OnClickListener {

	private final View anchor;
	private final FrameLayout layer;
	private final ImageView image;
	private Bitmap bitmap;

	/**
	 * @param anchor 阅读视图，图片层加到它的父布局
	 */
	public ImageViewDialog(Context context, View anchor) {
		this.anchor = anchor;
		layer = new FrameLayout(context);
		// Opaque and clickable, so the layer hides the page and takes the touches meant for the
		// view beneath.
		layer.setBackgroundColor(0xff000000);
		layer.setClickable(true);
		layer.setOnClickListener(this);
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		layer.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public void show(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeFile(path, options);
		int max = Math.max(anchor.getWidth(), anchor.getHeight());
		int sample = 1;
		// Doubles the sample while halving once more would still reach the view's longer side: a
		// 4000-pixel image on a 1080-pixel view gives sample 2, decoded 2000 wide. Before layout
		// the view measures 0, so the sample stays 1.
		while (max > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= max) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		// The previous bitmap is recycled before the new decode, keeping at most one in memory.
		recycle();
		bitmap = decodeFile(path, options);
		image.setImageBitmap(bitmap);
		// The layer is added only when it is not already attached, so showing a second image
		// reuses the same layer.
		if (layer.getParent() == null) {
			((ViewGroup) anchor.getParent()).addView(layer, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public boolean isShowing() {
		return layer.getParent() != null;
	}

	public void dismiss() {
		if (layer.getParent() != null) {
			((ViewGroup) layer.getParent()).removeView(layer);
		}
		image.setImageBitmap(null);
		recycle();
	}

	/**
	 * 返回键：显示时关闭并返回false（已处理），否则返回true
	 */
	public boolean handleBack() {
		if (isShowing()) {
			dismiss();
			return false;
		}
		return true;
	}

	private void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	/**
	 * 读图片文件（读不出时为null；只量尺寸时亦然）
	 */
	private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
		try {
			java.io.InputStream in = new java.io.FileInputStream(path);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (java.io.IOException e) {
			return null;
		}
	}
}
