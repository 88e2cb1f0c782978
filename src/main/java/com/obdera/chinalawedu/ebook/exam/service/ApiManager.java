/*
 * Sends requests to the exam and FAQ servers through the app's Volley queue. loadQuestions builds
 * a fresh ExamModel for each call. post signs with the time only and only logs the reply through
 * ReplyLogger. postAndWait signs with uid plus time and blocks on a RequestFuture for up to 20
 * seconds. Both post methods write time and pkey into the caller's map.
 */
package com.obdera.chinalawedu.ebook.exam.service;

import android.content.Context;

import com.android.volley.toolbox.RequestFuture;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.exam.model.data.ExamModel;
import com.obdera.chinalawedu.ebook.exam.model.data.ExamQuesModel;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.SignUtils;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 习题和答疑的服务器接口。习题接口签名pkey = MD5(time + 密钥)，答疑接口pkey = MD5(uid + time + 密钥)
 */
public class ApiManager {
	static final String SAVE_RECORDS = "/newApi/exam/saveRecords.shtm";
	static final String SYNC_COLLECTS = "/newApi/exam/syncCollects.shtm";
	static final String SAVE_QUESTION = "/newApi/bookshop/faq/saveQuestion.shtm";

	private final Context context;

	public ApiManager(Context context) {
		// The application context is kept so that the manager does not hold an activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * 取试题，结果在主线程回调
	 *
	 * @param queryType queryId的种类：1 书，2 章，3 节，4 试卷，5 试题
	 */
	public void loadQuestions(String uid, String queryId, int queryType, int sourceType,
			ExamModel.QuestionCallback callback) {
		ExamModel model = new ExamModel();
		model.setQuestionCallback(callback);
		// Only page 0 is requested from here.
		model.loadQuestions(uid, queryId, queryType, sourceType, 0, new ExamQuesModel(context));
	}

	/** 上传（习题接口），不等回复 */
	public void post(String path, Map<String, String> params) {
		String time = String.valueOf(System.currentTimeMillis());
		params.put("time", time);
		params.put("pkey", SignUtils.sign(time + AppConfig.getPersonalKey()));
		ReplyLogger logger = new ReplyLogger(path);
		BaseApplication.getInstance().getRequestQueue()
				.add(new PostRequest(AppConfig.getApiUrl() + path, params, logger, logger));
	}

	/**
	 * 提交（答疑接口）并等回复；不可在主线程调用。回复为{"code":..,"msg":..,"data":..}，无网络时为null
	 */
	public JSONObject postAndWait(String path, Map<String, String> params) {
		String time = String.valueOf(System.currentTimeMillis());
		params.put("time", time);
		// uid is read from the map, so the caller must put it in first; a missing uid becomes the
		// text "null" inside the signed string.
		params.put("pkey", SignUtils.sign(params.get("uid") + time + AppConfig.getPersonalKey()));
		RequestFuture<String> future = RequestFuture.newFuture();
		PostRequest request = new PostRequest(AppConfig.getApiUrl() + path, params, future, future);
		// The future needs the request so that cancelling the future also cancels the request.
		future.setRequest(request);
		BaseApplication.getInstance().getRequestQueue().add(request);
		try {
			// A timeout, an interruption, a Volley error and a non-JSON reply all reach the catch
			// and return null, which callers treat as offline.
			return new JSONObject(future.get(20, TimeUnit.SECONDS));
		} catch (Exception e) {
			Logger.info("ApiManager", path + " " + e);
			return null;
		}
	}
}
