/*
 * Ends the exit-list poll: a successful fetch clears the running flag of the PollingRunnable this
 * callback was built with.
 */
package com.talnolix.cp;

import com.dorlaza.interv.ResponseCallback;

final class PollingCallback implements ResponseCallback {
	final PollingRunnable runnable;

	PollingCallback(PollingRunnable runnable) {
		this.runnable = runnable;
	}

	public void onSuccess(String response) {
		runnable.running = false;
	}

	// 失败时继续轮询
	public void onFailure(Exception e) {
	}
}
