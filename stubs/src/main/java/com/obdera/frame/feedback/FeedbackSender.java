// Stand-in for the maker's framework: sends the user's feedback to the feedback server.
package com.obdera.frame.feedback;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.DeviceUtils;
import com.obdera.lib.util.HttpUtils;
import com.obdera.lib.widget.ToastUtils;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs content, phone (when given), appKey and time to the config's feedbackurl and shows the
 * outcome as a toast.
 */
public class FeedbackSender {

	private final Context context;

	public FeedbackSender(Context context) {
		this.context = context.getApplicationContext();
	}

	public void send(String text) {
		sendWithPhone(text, null);
	}

	public void sendWithPhone(String text, String phone) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("content", text);
		if (HttpUtils.isNotEmpty(phone)) {
			params.put("phone", phone);
		}
		params.put("appKey", DeviceUtils.getAppKey(context));
		params.put("time", DateUtils.formatDate(new Date()));
		String url = ConfigManager.getInstance().getProperties().getProperty("feedbackurl");
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						showResult(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.show(context, "网络异常，反馈提交失败");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	private void showResult(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.optInt("code") == 1) {
				ToastUtils.show(context, "反馈提交成功，谢谢您的意见");
			} else {
				ToastUtils.show(context, json.optString("msg", "反馈提交失败"));
			}
		} catch (Exception e) {
			ToastUtils.show(context, "反馈提交失败");
		}
	}
}
