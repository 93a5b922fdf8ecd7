/*
 * Checks that an explicit intent naming the app's package plus .wxapi.WXEntryActivity resolves to
 * the WXEntryActivity class and that the activity is exported. It then launches that activity with
 * the same intent and expects it to be finishing once setup completes.
 */
package com.jalrivex.fun;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.jalrivex.fun.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** WeChat calls <package>.wxapi.WXEntryActivity back after sign-in; on its stand-in base it opens and closes. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryJobsTest {
	@Test
	public void loginCallbackOpensAndCloses() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent callback = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
				.putExtra("_wxapi_command_type", 1);
		// The intent is explicit, so resolution goes by component name, and it fails here if the
		// manifest declares no such activity.
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(callback, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
		assertEquals(WXEntryActivity.class.getName(), info.name);
		// The activity has to be exported because WeChat starts it from outside the app.
		assertTrue(info.exported);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get().isFinishing());
	}
}
