// Stand-in for the Umeng community SDK: the task that runs a request and hands the result to its listener on the main looper.
package com.umeng.comm.core.nets.a;

import android.os.Handler;
import android.os.Looper;

import com.umeng.comm.core.nets.Request;
import com.umeng.comm.core.nets.Response;

public class e implements Runnable {

	private final a mClient;
	private final Request<?> mRequest;

	public e(a client, Request<?> request) {
		mClient = client;
		mRequest = request;
	}

	@Override
	public void run() {
		run(mRequest);
	}

	private <T extends Response> void run(Request<T> request) {
		final T response = mClient.b(request);
		final Request.Listener<T> listener = request.l();
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(response);
				}
			});
		}
	}
}
