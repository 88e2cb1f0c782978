/*
 * Entrance animation that fades each newly shown row from transparent to opaque over 300 ms.
 */
package com.obdera.chinalawedu.ebook.view.animalistview;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;

/**
 * 行依次淡入
 */
public class AnimaListAdapter extends AnimaBaseAdapter {

	public AnimaListAdapter(BaseAdapter adapter) {
		super(adapter);
	}

	@Override
	protected Animation createAnimation(View view, int position) {
		Animation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(300);
		// Staggered by position: for example, row 3 waits 150 ms.
		animation.setStartOffset(position * 50L);
		return animation;
	}
}
