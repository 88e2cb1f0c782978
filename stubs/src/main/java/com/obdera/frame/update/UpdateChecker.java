// Stand-in for the maker's framework: the check for a newer version of the app at the update server.
package com.obdera.frame.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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
 * Sends the installed versionCode to the config's updateurl. A newer version is offered in a dialog
 * whose button opens its download link; otherwise a user-started check (silent = false) says the
 * app is up to date. A refused or failed check goes to the fail listener.
 */
public class UpdateChecker {

	public interface OnStartListener {
		void onStart();
	}

	public interface OnFailListener {
		void onFail(String message);
	}

	private final Context context;
	private final boolean silent;
	private OnStartListener startListener;
	private OnFailListener failListener;

	public UpdateChecker(Context context, boolean silent) {
		this.context = context;
		this.silent = silent;
	}

	public void setOnStartListener(OnStartListener listener) {
		startListener = listener;
	}

	public void setOnFailListener(OnFailListener listener) {
		failListener = listener;
	}

	public void check() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appKey", DeviceUtils.getAppKey(context));
		params.put("versionCode", String.valueOf(versionCode()));
		params.put("time", DateUtils.formatDate(new Date()));
		String url = HttpUtils.buildUrl(ConfigManager.getInstance().getProperties().getProperty("updateurl"), params);
		if (startListener != null) {
			startListener.onStart();
		}
		BaseApplication.getInstance().getRequestQueue().add(new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						JSONObject data = json.optJSONObject("data");
						if (json.optInt("code") != 1 || data == null) {
							fail(json.optString("msg", "检查更新失败"));
						} else if (data.optInt("update") == 1) {
							offer(data);
						} else if (!silent) {
							ToastUtils.show(context, "已是最新版本");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						fail("网络异常，检查更新失败");
					}
				}));
	}

	private void offer(final JSONObject data) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + data.optString("versionName"))
				.setMessage(data.optString("description")).setNegativeButton("以后再说", null)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.optString("url"))));
					}
				}).show();
	}

	private void fail(String message) {
		if (failListener != null) {
			failListener.onFail(message);
		}
	}

	private int versionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
