/*
 * Entrance animations for dialogs; each constant builds a fresh animation of a given duration.
 */
package com.obdera.chinalawedu.ebook.view.dialog;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 对话框出现时的动画
 */
public enum DialogAnimation {
	/** 从底部滑入 */
	SlideBottom;

	Animation create(int duration) {
		// Slides from one own height below into its resting place.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(duration);
		return animation;
	}
}
