// Stand-in for the Umeng community SDK: the social service interface the app initializes.
package com.umeng.comm.core;

import android.content.Context;

public interface CommunitySDK {

	void initSDK(Context context);
}
