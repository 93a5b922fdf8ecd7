package com.jalrivex.fun;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import java.lang.reflect.Field;
import java.util.Timer;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Replies arrive on async-http threads and come back through the main looper: idle it until the condition holds. */
public final class Waits {
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is tested after each idle and before the deadline check, so it gets
			// one last try when time runs out.
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// About 500 polls of 20 ms fit in the 10 seconds, leaving the http threads time to
				// post.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Stops the timers of the screens a test left open (the home countdown, the code countdowns): they would go on
	 * ticking into the main looper and lay out a stale screen while the next test is being set up.
	 */
	public static void stopTimers() throws IllegalAccessException {
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			cancelTimers(root.findViewById(R.id.book_count_down));
			ViewGroup content = root.findViewById(android.R.id.content);
			if (content != null && content.getChildCount() > 0) {
				cancelTimers(content.getChildAt(0).getContext());
			}
		}
	}

	private static void cancelTimers(Object owner) throws IllegalAccessException {
		if (owner == null) {
			return;
		}
		// getDeclaredFields sees only the owner's own class, so Timer fields inherited from a
		// superclass are not cancelled.
		for (Field field : owner.getClass().getDeclaredFields()) {
			if (field.getType() == Timer.class) {
				field.setAccessible(true);
				Timer timer = (Timer) field.get(owner);
				if (timer != null) {
					timer.cancel();
				}
			}
		}
	}
}
