// Stand-in for the Umeng community SDK: a request's result (err_code, err_msg and the JSON reply).
package com.umeng.comm.core.nets;

import org.json.JSONObject;

public class Response {

	/** 0 为成功 */
	public int errCode;

	public String errMsg;

	/** 服务器返回的 json，失败时为 null */
	public JSONObject response;
}
