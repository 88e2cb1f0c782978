/*
 * Handles the confirm click on the card-verify screen. It trims the typed card number, then either
 * shows a warning tip that it is empty or passes it to the activity's recharge call.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import android.view.View;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;

/**
 * 确定：输入了卡号才充值
 */
class RechargeClickListener implements View.OnClickListener {

	private final BookVerifyActivity activity;

	RechargeClickListener(BookVerifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String code = activity.codeText.getText().toString().trim();
		if (code.length() == 0) {
			TipHelper.showTip(activity, R.drawable.tips_warning, R.string.bookverify_code_empty);
		} else {
			activity.rechargeCard(code);
		}
	}
}
