// Stands in for the app server's recommended-apps list and feedback box.
package com.obdera.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** /analysisApi/getReccommendList.shtm, /analysisApi/saveFeedback.shtm and /analysisApi/checkUpdate.shtm. */
public class AppApi {

	/** Kept feedback, each with the request's parameters (content, phone, appKey, time). */
	public final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final Data data;

	AppApi(StandInServer server) {
		this.data = server.data;
		server.route("/analysisApi/getReccommendList.shtm", this::recommendList);
		server.route("/analysisApi/saveFeedback.shtm", this::saveFeedback);
		server.route("/analysisApi/checkUpdate.shtm", this::checkUpdate);
	}

	/** params pkey, time, appKey, preTime. */
	String recommendList(Map<String, String> params) {
		List<Object> apps = new ArrayList<Object>();
		for (String[] a : data.rows("apps")) {
			apps.add(Json.obj("name", a[0], "packageName", a[1], "downloadUrl", a[2], "iconUrl", a[3], "description", a[4]));
		}
		return Json.reply(1, "", apps);
	}

	/** params content, phone (optional), appKey, time. */
	String saveFeedback(Map<String, String> params) {
		String content = params.get("content");
		int length = content == null ? 0 : content.trim().length();
		if (length < 6 || length > 300) {
			return Json.reply(0, "反馈内容须为6到300个字", null);
		}
		feedbacks.add(new HashMap<String, String>(params));
		return Json.reply(1, "感谢您的反馈", null);
	}

	/** params versionCode (the installed one), appKey, time: the latest release, update = 1 when it is newer. */
	String checkUpdate(Map<String, String> params) {
		int installed;
		try {
			installed = Integer.parseInt(params.get("versionCode"));
		} catch (NumberFormatException e) {
			return Json.reply(0, "版本号错误", null);
		}
		String[] r = data.rows("app_update").get(0);
		return Json.reply(1, "", Json.obj("update", Integer.parseInt(r[0]) > installed ? 1 : 0, "versionCode",
				Integer.parseInt(r[0]), "versionName", r[1], "url", r[2], "description", r[3]));
	}
}
