/*
 * Parses the username-check reply as JSON, records on the register page whether the name is taken,
 * and shows the server's msg as a toast.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import com.android.volley.Response;
import com.obdera.lib.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户名检查结果：显示服务器的提示，用户名已被占用时回到用户名输入框
 */
class CheckSuccessListener implements Response.Listener<String> {

	private final RegisterActivity activity;

	CheckSuccessListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// Any code other than 1 marks the name as taken, including a missing code, which
			// optInt reads as 0.
			activity.usernameTaken = json.optInt("code") != 1;
			ToastUtils.show(activity, json.optString("msg"));
			if (activity.usernameTaken) {
				activity.usernameEdit.requestFocus();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
