/*
 * Loops until another thread sets running to false, calling Bota.fetchList with a new
 * PollingCallback each round and sleeping 15 seconds between rounds; an interrupt only cuts the
 * current sleep short.
 */
package com.talnolix.cp;

final class PollingRunnable implements Runnable {
	PollingRunnable(Bota bota) {
		super();
		owner = bota;
		running = true;
		longWait = false;
	}

	public final void run() {
		while (running) {
			
			Bota.fetchList(owner, new PollingCallback(this));
			// 每轮执行后固定等待15秒
			longWait = true;
			try {
				if (longWait) {
					Thread.sleep(15000L);
					longWait = false;
				} else {
					Thread.sleep(2000L);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	final Bota owner;
	boolean running;
	boolean longWait;
}
