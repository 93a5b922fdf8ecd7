package com.jalrivex.fun;

import com.talmevan.net.utils.HttpUtil;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * On the app's HTTP client, for the requests whose form body holds a text: counts them, holds each until
 * {@link #open} counts down, and breaks the connection of the first ones.
 */
public final class Intercept implements HttpRequestInterceptor {
	final AtomicInteger seen = new AtomicInteger();
	final CountDownLatch open = new CountDownLatch(1);
	private final String text;
	private final int breaks;

	private Intercept(String text, int breaks) {
		this.text = text;
		this.breaks = breaks;
	}

	/** Replaces any earlier one; held requests wait until {@link #open} counts down. */
	static Intercept on(String text, int breaks, boolean held) {
		// Clearing first keeps a single Intercept on the shared client, so counts from earlier
		// tests don't add up.
		clear();
		Intercept i = new Intercept(text, breaks);
		if (!held) {
			// When not held, the latch opens at once and await returns immediately.
			i.open.countDown();
		}
		client().addRequestInterceptor(i);
		return i;
	}

	static void clear() {
		client().removeRequestInterceptorByClass(Intercept.class);
	}

	private static AbstractHttpClient client() {
		return (AbstractHttpClient) HttpUtil.getClient().getHttpClient();
	}

	@Override
	public void process(HttpRequest request, HttpContext context) throws IOException {
		// The cast requires every request passing here to carry an entity.
		if (!EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity()).contains(text)) {
			return;
		}
		int n = seen.incrementAndGet();
		try {
			// After 10 seconds the wait ends and the request goes on, so a test that never opens
			// the latch still finishes.
			open.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		// With breaks = 2, the first two matching requests fail and the third goes through.
		if (n <= breaks) {
			throw new IOException("connection reset");
		}
	}
}
