package com.jalrivex.fun;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import com.jalrivex.stub.ApiServer;

/** Starts the API server stand-in once per test JVM, outside Robolectric's sandbox. */
public class ServerListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		// Runs once before any test class, so every Robolectric test in the JVM talks to the same
		// running server.
		ApiServer.start();
	}
}
