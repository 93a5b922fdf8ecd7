// Stand-in for the Umeng social SDK: the screen WeChat calls back after sign-in/share; no sign-in service here, so it closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK's own activity passes this intent to the WeChat API; this stub drops it and only
		// closes.
		Log.i("WXCallbackActivity", "callback " + getIntent() + ": no WeChat sign-in here, closing");
		finish();
	}
}
