// Stand-in for the Facebook SDK's async Graph request: answers in memory, delivers on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {
	private final Request request;

	public RequestAsyncTask(Request request) {
		this.request = request;
	}

	public RequestAsyncTask execute() {
		// The request runs on the calling thread here, unlike the Facebook SDK's task, which runs
		// it on a background thread.
		final Response response = request.run();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				request.callback.onCompleted(response);
			}
		});
		return this;
	}
}
