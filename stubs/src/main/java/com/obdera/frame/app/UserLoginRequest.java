// Stand-in for the maker's framework: log-in with user name and password (member server login.php).
package com.obdera.frame.app;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;

/**
 * GET memberapi/interface/login.php. The answer is ContentValues: "code" (1 = logged in), "msg",
 * "userId", "userName", "sid".
 */
public class UserLoginRequest extends Request<ContentValues> {

	private final Response.Listener<ContentValues> listener;

	public UserLoginRequest(Context context, String username, String password,
			Response.ErrorListener errorListener, Response.Listener<ContentValues> listener) {
		super(Method.GET, MemberProtocol.signedUrl(context, "/interface/login.php", username, password,
				new HashMap<String, String>()), errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<ContentValues> parseNetworkResponse(NetworkResponse response) {
		return MemberProtocol.parse(response);
	}

	@Override
	protected void deliverResponse(ContentValues response) {
		listener.onResponse(response);
	}
}
