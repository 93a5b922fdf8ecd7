// Stand-in for the Umeng community SDK: finds the app's resources by name.
package com.umeng.comm.core.utils;

import android.content.Context;

public class ResFinder {

	private static Context sContext;

	public static void initContext(Context context) {
		sContext = context.getApplicationContext();
	}

	public static String getString(String name) {
		int id = sContext.getResources().getIdentifier(name, "string", sContext.getPackageName());
		return sContext.getResources().getString(id);
	}
}
