// Stand-in for the book-card / study-coin payment: answers unpaid unless a test has called setAnswerPaid(true).
package com.obdera.pay;

import android.app.Activity;

import com.obdera.chinalawedu.ebook.shopping.order.PayDataProvider;

public class BookCardPayer extends StandInPayer {

	public interface Callback {
		void onBookCardPaySuccess();

		void onBookCardPayFailed();
	}

	private static boolean answerPaid;

	private Callback callback;

	public BookCardPayer(Activity activity, PayDataProvider provider) {
		super(activity, provider);
	}

	/** Only a test calls this: from then on the payer answers paid. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void pay(String orderId) {
		if (answerPaid) {
			notifyPaid("bookcard", orderId, callback::onBookCardPaySuccess, callback::onBookCardPayFailed);
		} else {
			answer(callback::onBookCardPayFailed);
		}
	}
}
