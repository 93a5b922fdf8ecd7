// Stand-in for the WeChat SDK: no WeChat billing here, so every request is answered unpaid (ERR_COMM) through <package>.wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	// 回复放在 intent 的 extras 里
	private static final String KEY_TYPE = "_wxapi_command_type";
	private static final String KEY_ERRCODE = "_wxapi_baseresp_errcode";
	private static final String KEY_EXTDATA = "_wxapi_payresp_extdata";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// 不支付：直接回复 ERR_COMM 给 app 的结果页
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(KEY_TYPE, req.getType());
				intent.putExtra(KEY_ERRCODE, BaseResp.ErrCode.ERR_COMM);
				if (req instanceof PayReq) {
					intent.putExtra(KEY_EXTDATA, ((PayReq) req).extData);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(KEY_TYPE)) {
					return false;
				}
				int type = intent.getIntExtra(KEY_TYPE, 0);
				BaseResp resp;
				if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
					PayResp payResp = new PayResp();
					payResp.extData = intent.getStringExtra(KEY_EXTDATA);
					resp = payResp;
				} else {
					// Any other command type, such as the sign-in callback's 1, gets a bare
					// BaseResp here. The real SDK builds the matching response subclass instead,
					// for example SendAuth.Resp carrying the auth code.
					resp = new BaseResp(type);
				}
				resp.errCode = intent.getIntExtra(KEY_ERRCODE, BaseResp.ErrCode.ERR_COMM);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
