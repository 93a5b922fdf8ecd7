// Stand-in for the Umeng community SDK: hands out the one CommunitySDK; initSDK gives the context to ResFinder.
package com.umeng.comm.core.impl;

import android.content.Context;

import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.utils.ResFinder;

public class CommunityFactory {

	private static final CommunitySDK sSDK = new CommunitySDK() {
		@Override
		public void initSDK(Context context) {
			ResFinder.initContext(context);
		}
	};

	public static CommunitySDK getCommSDK(Context context) {
		return sSDK;
	}
}
