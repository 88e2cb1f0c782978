// Stand-in for the payment SDKs (Alipay, WeChat Pay, book card): what the three payers share.
package com.obdera.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.StringRequest;
import com.obdera.chinalawedu.ebook.shopping.order.PayDataProvider;
import com.obdera.frame.activity.BaseApplication;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A payer answers unpaid, unless a test has called its setAnswerPaid(true). Then it tells the shop (the stand-in
 * server's /pay/notify.shtm) that the order is paid, as a payment provider does, and answers paid.
 */
abstract class StandInPayer {

	final Activity activity;
	final PayDataProvider provider;
	private final Handler main = new Handler(Looper.getMainLooper());

	StandInPayer(Activity activity, PayDataProvider provider) {
		this.activity = activity;
		this.provider = provider;
	}

	/** Runs the answer later on the main thread, as an SDK answers after its own screen. */
	void answer(Runnable r) {
		main.post(r);
	}

	/** The payment provider's notice to the shop: paid runs when the shop took it, failed otherwise. */
	void notifyPaid(String channel, String orderId, Runnable paid, Runnable failed) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("orderid", orderId);
		p.put("channel", channel);
		ask(provider.buildUrl("/pay/notify.shtm", p, "orderid", "channel"), null, paid, failed);
	}

	/** Asks the shop whether the order is paid. */
	void queryPaid(String orderId, Runnable paid, Runnable unpaid) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("uid", provider.getUserId());
		p.put("orderid", orderId);
		ask(provider.buildUrl("/newApi/bookshop/getPayResult.shtm", p, "uid", "orderid"), "paid", paid, unpaid);
	}

	/** yes when the reply has code 1 (and data.flag = 1 when flag is given), else no. */
	private void ask(String url, final String flag, final Runnable yes, final Runnable no) {
		BaseApplication.getInstance().getRequestQueue().add(new StringRequest(url, body -> {
			try {
				JSONObject reply = new JSONObject(body);
				boolean ok = reply.optInt("code") == 1
						&& (flag == null || reply.getJSONObject("data").optInt(flag) == 1);
				(ok ? yes : no).run();
			} catch (Exception e) {
				no.run();
			}
		}, error -> no.run()));
	}
}
