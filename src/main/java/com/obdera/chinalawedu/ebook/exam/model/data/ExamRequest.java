/*
 * Base for the signed exam GET requests. send stamps the parameter map with the time and a
 * signature, builds the URL and queues a JsonObjectRequest that uses this object as both
 * listeners. Each outcome ends in one onData call: the data array on code 1, and null on any other
 * code or on a network error. books is the shared parser that turns such an array into ExamBook
 * objects inside an ExamResult.
 */
package com.obdera.chinalawedu.ebook.exam.model.data;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.exam.entity.ExamBook;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 考试接口的请求：签名（pkey = MD5(time + 密钥)）、发送，回复为{"code":1,"msg":"","data":[...]}
 */
abstract class ExamRequest implements Response.Listener<JSONObject>, Response.ErrorListener {

	/**
	 * The caller's map is changed in place: time (in milliseconds) and pkey are added to it. The
	 * signature covers only the time and the personal key, not the other parameters.
	 */
	void send(Context context, String path, Map<String, String> params) {
		String time = String.valueOf(System.currentTimeMillis());
		params.put("time", time);
		params.put("pkey", SignUtils.sign(time + AppConfig.getPersonalKey()));
		String url = HttpUtils.buildUrl(AppConfig.getApiUrl() + path, params);
		((BaseApplication) context.getApplicationContext()).getRequestQueue().add(
				new JsonObjectRequest(url, this, this));
	}

	/** data数组；失败（code不为1或无网络）时为null */
	abstract void onData(JSONArray data);

	@Override
	public void onResponse(JSONObject reply) {
		if (reply.optInt("code") == 1) {
			JSONArray data = reply.optJSONArray("data");
			// A code-1 reply without a data array still counts as success and is delivered as an
			// empty array, so null always means failure.
			onData(data == null ? new JSONArray() : data);
		} else {
			Logger.info("ExamRequest", reply.optString("msg"));
			onData(null);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.info("ExamRequest", String.valueOf(error));
		onData(null);
	}

	/** 书、试卷或做题记录的列表，放在key下；data为null时为空列表 */
	static ExamResult<List<ExamBook>> books(JSONArray data, String key) {
		ArrayList<ExamBook> books = new ArrayList<ExamBook>();
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject o = data.optJSONObject(i);
			ExamBook book = new ExamBook();
			book.id = o.optString("id");
			book.name = o.optString("name");
			book.classId = o.optString("classID");
			book.bookId = o.optString("bookID");
			book.quesCount = o.optInt("quesCount");
			book.doneTime = o.optString("doneTime");
			books.add(book);
		}
		ExamResult<List<ExamBook>> result = new ExamResult<List<ExamBook>>();
		// The list goes under the caller's key, which lets ExamPaperModel file the same parsed
		// type under "exam_papers".
		result.put(key, books);
		return result;
	}
}
