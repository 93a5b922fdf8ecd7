/*
 * Receives the result of a payment started elsewhere through the IWXAPI SDK. onCreate and
 * onNewIntent both pass the incoming intent to handleIntent, which calls onResp on this activity.
 * For a pay response it shows a toast for error, cancel or success. On success it reads the
 * colon-separated extData to tell an order payment (first field "0") from a recharge, then sets
 * the App refresh flags so other screens reload.
 */
package com.jalrivex.fun.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.jalrivex.fun.utils.Constants;
import com.talmevan.app.App;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;

	private String mOrderNo;
	private String mLoginId;
	private String payPrice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updates the stored intent, so getIntent returns this one rather than the one that first
		// started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			int code = resp.errCode;
			if (code == BaseResp.ErrCode.ERR_COMM) {
				Toast.makeText(getApplicationContext(), "支付出错,请重试!!", Toast.LENGTH_SHORT).show();
			}
			if (code == BaseResp.ErrCode.ERR_USER_CANCEL) {
				Toast.makeText(getApplicationContext(), "取消支付,支付失败!!", Toast.LENGTH_SHORT).show();
			}
			if (code == BaseResp.ErrCode.ERR_OK) {
				PayResp resutl = (PayResp) resp;
				String extData = resutl.extData;
				// For an order payment the fields are type, order number, price and coupon price:
				// "0:A1:20.00:5.00" gives order "A1" and price "20.00". Any other type reads field
				// 1 as the charge count.
				String type = extData.split(":")[0];
				if ("0".equals(type)) {
					mOrderNo = extData.split(":")[1];
					payPrice = extData.split(":")[2];
					String couponPrice = extData.split(":")[3];
					Toast.makeText(getApplicationContext(), "支付成功!!", Toast.LENGTH_SHORT).show();
					// An order payment flags both the user and the order list for refresh; a
					// recharge flags only the user.
					App.setIsNeedRefreshUser(true);
					App.setIsNeedRefreshOrder(true);
				} else {
					Log.i("MSG", "type = " + type);
					String chargeCount = extData.split(":")[1];
					Toast.makeText(getApplicationContext(), "充值成功!!", Toast.LENGTH_SHORT).show();
					App.setIsNeedRefreshUser(true);
				}
			}
			// Closes only after a pay response; other response types leave the activity open.
			finish();
		}
	}
}
