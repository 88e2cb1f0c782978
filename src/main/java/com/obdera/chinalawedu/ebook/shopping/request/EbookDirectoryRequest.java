/*
 * Fetches a book's catalog, writes the reply's data string as UTF-8 to a file on external storage,
 * and delivers that file's path. The target file is fixed in the constructor. It goes under the
 * purchased path only when both autoLogin and isBuy are true, otherwise under the trial path.
 * Either way, bookId and the catalog file name follow.
 */
package com.obdera.chinalawedu.ebook.shopping.request;

import android.os.Environment;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图书目录：getEbookDirectory。回复的data为目录文件的内容，存为已购（登录且已购买时）或试读图书目录下的
 * bookId/list.xml；结果为该文件的路径
 */
public class EbookDirectoryRequest extends ShopRequest<String> {

	private final File file;

	public EbookDirectoryRequest(String bookId, boolean autoLogin, boolean isBuy, String url,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		file = new File(Environment.getExternalStorageDirectory(), (autoLogin && isBuy ? AppConfig.getPurchasedPath()
				: AppConfig.getTrialPath()) + File.separator + bookId + File.separator + AppConfig.getCatalogFileName());
	}

	@Override
	protected String parse(JSONObject reply) throws JSONException {
		// An empty data string also counts as a failure, so no empty catalog file is written.
		if (reply.optInt("code") != 1 || reply.optString("data").length() == 0) {
			throw new JSONException(reply.optString("msg"));
		}
		try {
			// Creates any missing folders. FileOutputStream then replaces an older catalog file's
			// content.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(reply.getString("data").getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// IO failures are rethrown as JSONException so the base class reports them through the
			// error listener.
			throw new JSONException(String.valueOf(e));
		}
		return file.getPath();
	}
}
