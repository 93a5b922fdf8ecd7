// Stand-in for the Umeng community SDK: base of its HTTP client (async a, sync b, reply -> Response).
package com.umeng.comm.core.nets.a;

import com.umeng.comm.core.nets.Request;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.utils.ResFinder;

import org.json.JSONObject;

public abstract class a {

	/** 在线程池中请求，结果交给 request 的 Listener */
	public abstract <T extends Response> void a(Request<T> request);

	/** 在当前线程请求并返回结果 */
	public abstract <T extends Response> T b(Request<T> request);

	/** 把服务器的 json 变成 request 要的 Response；没有 request 时为 null */
	protected <T extends Response> T a(Request<T> request, JSONObject json) {
		if (request == null) {
			return null;
		}
		T response;
		try {
			response = request.c().getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("cannot create " + request.c(), e);
		}
		if (json == null) {
			// 非 200 或空的回复
			response.errCode = -1;
			response.errMsg = ResFinder.getString("umeng_comm_http_req_failed");
		} else {
			response.errCode = json.optInt("err_code", 0);
			response.errMsg = json.optString("err_msg", "");
			response.response = json;
		}
		return response;
	}
}
