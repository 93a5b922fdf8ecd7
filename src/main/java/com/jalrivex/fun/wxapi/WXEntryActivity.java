package com.jalrivex.fun.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * <p>第三方登录</p>
 */
public class WXEntryActivity extends WXCallbackActivity {

}
