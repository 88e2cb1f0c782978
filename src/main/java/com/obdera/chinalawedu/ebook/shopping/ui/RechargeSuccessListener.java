/*
 * Handles the server's recharge reply. A code other than the string "1" ends the progress
 * indicator and toasts the server's msg. Any other reply sends a signed request for the user's
 * ordered books, whose results and errors go to listeners the activity owns. The progress
 * indicator is not dismissed here on that path.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.shelf.request.OrderBookRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.HttpUtils;
import com.obdera.lib.widget.ToastUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 充值结果：成功（code "1"）后取用户已购的书，失败时显示服务器的说明
 */
class RechargeSuccessListener implements Response.Listener<Map<String, Object>> {

	private final BookVerifyActivity activity;

	RechargeSuccessListener(BookVerifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Map<String, Object> response) {
		// Calling equals on the constant lets a missing code or a non-String value count as
		// failure.
		if (!"1".equals(response.get("code"))) {
			activity.dismissProgress();
			ToastUtils.show(activity, String.valueOf(response.get("msg")));
			return;
		}
		String uid = PageExtra.getUserId();
		String time = DateUtils.formatDate(new Date());
		Map<String, String> params = new HashMap<String, String>();
		// The signature covers uid, then time, then the personal key, joined in that order, so the
		// same time string must also go out as the time parameter.
		params.put("pkey", SignUtils.sign(uid + time + AppConfig.getPersonalKey()));
		params.put("time", time);
		params.put("uid", uid);
		params.put("classIDs", AppSettings.getInstance().getClassIds());
		params.put("smallClassIDs", "");
		params.put("phoneType", "1");
		String url = HttpUtils.buildUrl(AppConfig.getApiUrl() + "/newApi/bookshop/getUserOrderBook.shtm", params);
		BaseApplication.getInstance().getRequestQueue().add(
				new OrderBookRequest(url, activity.bookListListener, activity.bookListErrorListener));
	}
}
