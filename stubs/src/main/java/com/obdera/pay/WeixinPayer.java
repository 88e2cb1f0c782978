// Stand-in for the WeChat Pay SDK: answers unpaid unless a test has called setAnswerPaid(true).
package com.obdera.pay;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obdera.chinalawedu.ebook.shopping.order.PayDataProvider;

/** The result goes out as the local broadcast "<package>.action.WXPayResult" with boolean "WXPayResult". */
public class WeixinPayer extends StandInPayer {

	/** Nothing: the result comes by the broadcast. */
	public interface Callback {
	}

	private static boolean answerPaid;

	public WeixinPayer(Activity activity, PayDataProvider provider) {
		super(activity, provider);
	}

	/** Only a test calls this: from then on the payer answers paid. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public void setCallback(Callback callback) {
	}

	public void pay(String orderId, String payMoney) {
		if (answerPaid) {
			notifyPaid("weixin", orderId, () -> result(true), () -> result(false));
		} else {
			answer(() -> result(false));
		}
	}

	private void result(boolean paid) {
		LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(
				new Intent(activity.getPackageName() + ".action.WXPayResult").putExtra("WXPayResult", paid));
	}
}
