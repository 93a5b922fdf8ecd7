// Stand-in for the WeChat SDK: a response WeChat hands back to the app (command type and error code).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;

	private final int type;

	public BaseResp(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
