// Stand-in for the JPush SDK: push service entry point; no push server here, init only logs.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	private static boolean sDebug;

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	public static void init(Context context) {
		if (sDebug) {
			Log.d("JPush", "init " + context.getPackageName() + " (no push service in this build)");
		}
	}
}
