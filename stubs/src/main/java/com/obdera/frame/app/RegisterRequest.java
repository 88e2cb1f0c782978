// Stand-in for the maker's framework: registers a new member (member server register.php).
package com.obdera.frame.app;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * GET memberapi/interface/register.php with the member params plus truename and phone. The answer
 * is ContentValues: "code" (1 = registered), "msg", and on success "userId", "userName", "sid".
 */
public class RegisterRequest extends Request<ContentValues> {

	private final Response.Listener<ContentValues> listener;

	public RegisterRequest(Context context, String username, String password, String trueName,
			String phone, Response.ErrorListener errorListener, Response.Listener<ContentValues> listener) {
		super(Method.GET, MemberProtocol.signedUrl(context, "/interface/register.php", username, password,
				extra(trueName, phone)), errorListener);
		this.listener = listener;
	}

	private static Map<String, String> extra(String trueName, String phone) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("truename", trueName);
		params.put("phone", phone);
		return params;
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
