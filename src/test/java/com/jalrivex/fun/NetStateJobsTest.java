package com.jalrivex.fun;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.talmevan.base.BaseActivity;
import com.talmevan.base.BaseFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A connectivity change reaches every open BaseActivity and BaseFragment through NetStateChangeReceive. */
@RunWith(RobolectricTestRunner.class)
public class NetStateJobsTest {
	@After
	public void stopTimers() throws Exception {
		Waits.stopTimers();
	}


	/** Sets the active network (null: none) and sends the broadcast; returns how many 当前网络不可用 toasts it gave. */
	private static int change(NetworkInfo info) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		// The reset before the broadcast makes the count cover only this change.
		ShadowToast.reset();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast is delivered on the main looper, and idling runs it.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.shownToastCount();
	}

	private static NetworkInfo connected(int type) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	/** A private field: the network type a screen stored, or a tab of the launcher. */
	private static Object field(Object o, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		// getDeclaredField only sees the class that declares the field, so callers pass that
		// class, not the screen's own.
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void changeReachesOpenScreens() throws Exception {
		// screens left open elsewhere in this JVM count too: measure them first
		int before = change(null);
		ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = launcher.get();
		main.findViewById(R.id.main_bottom_user).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ActivityController<MoreActivity> more = Robolectric.buildActivity(MoreActivity.class).setup();
		// BookActivity, UserActivity (fragments of the launcher) and MoreActivity
		assertEquals(before + 3, change(null));
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());

		Object[] screens = { more.get(), field(main, MainActivity.class, "bookView"), field(main, MainActivity.class, "userView") };
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			// A connected network shows no toast, and every screen stores its type.
			assertEquals(0, change(connected(type)));
			for (Object screen : screens) {
				Class<?> base = screen instanceof BaseActivity ? BaseActivity.class : BaseFragment.class;
				assertEquals(type, field(screen, base, "mNetType"));
			}
		}

		// a network that is there but not connected counts as lost
		assertEquals(before + 3, change(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)));
		// a closed screen no longer hears it
		more.pause().stop().destroy();
		// With MoreActivity destroyed, one toast fewer is shown.
		assertEquals(before + 2, change(null));
		launcher.pause().stop().destroy();
		// Destroying the launcher also silences both of its fragments.
		assertEquals(before, change(null));
	}
}
