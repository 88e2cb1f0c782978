/*
 * Entrance animation that slides each newly shown row in from one parent width to the right, over
 * 300 ms.
 */
package com.obdera.chinalawedu.ebook.view.animalistview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;

/**
 * 行从右侧滑入
 */
public class AnimaItemAdapter extends AnimaBaseAdapter {

	public AnimaItemAdapter(BaseAdapter adapter) {
		super(adapter);
	}

	@Override
	protected Animation createAnimation(View view, int position) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(300);
		// The delay grows by 50 ms per position: for example, row 4 starts 200 ms late, which
		// staggers the rows into a cascade.
		animation.setStartOffset(position * 50L);
		return animation;
	}
}
