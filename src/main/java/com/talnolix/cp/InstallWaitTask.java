/*
 * Timer task that checks on every run whether packageName is installed. The first run that finds
 * it installed reports the install for adId and trackId.
 */
package com.talnolix.cp;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 等待应用安装完成,安装后上报并停止定时器
 * 
 */
public final class InstallWaitTask extends TimerTask {
	private final Context context;
	private final String adId;
	private final String trackId;
	private final Timer timer;
	private final String packageName;

	public InstallWaitTask(Context context, String appName, String adId, String trackId, Timer timer,
			String packageName) {
		this.context = context;
		this.adId = adId;
		this.trackId = trackId;
		this.timer = timer;
		this.packageName = packageName;
	}

	public void run() {
		if (AppUtils.isAppInstalled(context, packageName)) {
			AppUtils.reportInstalled(adId, trackId);
			// Cancelling the Timer itself, not just this task, stops every task scheduled on that
			// timer.
			timer.cancel();
		}
	}
}
