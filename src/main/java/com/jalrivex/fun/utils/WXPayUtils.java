/*
 * Builds a WeChat pay request from the app id, merchant id, the given prepay id, a fresh nonce and
 * the current time, signs it with an MD5 over those values plus the API key, and sends it through
 * the WeChat SDK. The caller's extData rides along unchanged, and the SDK's send result is
 * returned.
 */
package com.jalrivex.fun.utils;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * 微信支付请求: 用商户号和密钥签名后交给微信, 结果回到 WXPayEntryActivity
 */
public class WXPayUtils {

	/**
	 * extData 的格式由 WXPayEntryActivity 解析: 订单 "0:订单号:金额:优惠金额", 充值 "1:金额".
	 * 微信没有接收请求时返回 false.
	 */
	public static boolean sendPay(Context context, String prepayId, String extData) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.APP_ID);
		// The app id is registered with WeChat on every call, before the request is sent.
		api.registerApp(Constants.APP_ID);
		PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		// A random UUID without its dashes gives a 32-character hex nonce.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		// The timestamp is in whole seconds; 1500 ms gives 1.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// 参数按字母序拼接, 末尾加商户密钥, MD5 后转大写
		String text = "appid=" + req.appId + "&noncestr=" + req.nonceStr
				+ "&package=" + req.packageValue + "&partnerid=" + req.partnerId
				+ "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
				+ "&key=" + Constants.API_KEY;
		// The digest comes back as lowercase hex and is uppercased to form the signature.
		req.sign = md5(text).toUpperCase();
		req.extData = extData;
		return api.sendReq(req);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes as two hex digits, so -1 becomes ff and
				// the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions from the digest lookup and the encoding are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
