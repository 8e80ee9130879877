/*
 * Posted by DownloadThread at the start of run() to show a long toast announcing that the download
 * has begun, using the thread's context.
 */
package com.talnolix.cp;

import android.widget.Toast;

final class ShowToastRunnable implements Runnable {
	final DownloadThread downloadThread;

	public final void run() {
		Toast toast = Toast.makeText(downloadThread.context, "应用已经开始下载", Toast.LENGTH_LONG);
		toast.show();

	}

	ShowToastRunnable(DownloadThread downloadthread) {
		downloadThread = downloadthread;
	}
}
