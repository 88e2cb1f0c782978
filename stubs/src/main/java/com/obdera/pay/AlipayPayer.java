// Stand-in for the Alipay payment SDK: answers unpaid unless a test has called setAnswerPaid(true).
package com.obdera.pay;

import android.app.Activity;

import com.obdera.chinalawedu.ebook.shopping.order.PayDataProvider;

public class AlipayPayer extends StandInPayer {

	/** The Alipay answers; the UnionPay ones come through the same payment result. */
	public interface Callback {
		void onAlipaySuccess();

		void onAlipayFinished();

		void onAlipayFailed();

		void onUnionPaySuccess();

		void onUnionPayFinished();

		void onUnionPayFailed();
	}

	private static boolean answerPaid;

	private Callback callback;
	private String orderId;

	public AlipayPayer(Activity activity, PayDataProvider provider) {
		super(activity, provider);
	}

	/** Only a test calls this: from then on the payer answers paid. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void pay(String userName, String orderId, String payMoney) {
		this.orderId = orderId;
		if (answerPaid) {
			notifyPaid("alipay", orderId, this::paid, callback::onAlipayFailed);
		} else {
			answer(callback::onAlipayFailed);
		}
	}

	/** After the payment screen answered "success": paid only if the shop knows the order as paid. */
	public void confirmPay(String userName) {
		queryPaid(orderId, this::paid, callback::onAlipayFailed);
	}

	private void paid() {
		callback.onAlipaySuccess();
		callback.onAlipayFinished();
	}
}
