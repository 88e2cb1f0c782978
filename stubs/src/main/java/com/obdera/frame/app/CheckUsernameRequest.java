// Stand-in for the maker's framework: asks the member server whether a user name is taken.
package com.obdera.frame.app;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.lib.util.HttpUtils;

import java.util.Collections;

/**
 * GET memberapi/interface/checkuser.php?username=. The answer is the reply text
 * {"code":..,"msg":..}: code 1 when the name is free, 0 when it is taken.
 */
public class CheckUsernameRequest extends StringRequest {

	public CheckUsernameRequest(String username, Response.ErrorListener errorListener,
			Response.Listener<String> listener) {
		super(Method.GET, HttpUtils.buildUrl(MemberProtocol.url("/interface/checkuser.php"),
				Collections.singletonMap("username", username)), listener, errorListener);
	}
}
