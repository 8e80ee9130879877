/*
 * TimerTask that DownloadThread runs once a second. It sends message 0 to the thread's
 * DownloadHandler with a text of the current progress plus two or three dots, alternating on each
 * tick. When progress reads 100 it cancels the timer and sends message 1 to switch the
 * notification to the finished download.
 */
package com.talnolix.cp;

import android.os.Message;

import java.util.TimerTask;

/**
 * 
 * 进度任务,定时发送当前下载进度,进度到100时通知下载完成
 * 
 */
final class ProgressTask extends TimerTask {
	final DownloadThread downloadThread;

	public void run() {
		Message message = new Message();
		message.what = 0;
		if (downloadThread.dotsToggle) {
			downloadThread.dotsToggle = false;
			message.obj = (new StringBuilder(String.valueOf(downloadThread.progress)))
					.append("..").toString();
		} else {
			downloadThread.dotsToggle = true;
			message.obj = (new StringBuilder(String.valueOf(downloadThread.progress)))
					.append("...").toString();
		}
		downloadThread.progressHandler.sendMessage(message);
		if (downloadThread.progress == 100) {
			downloadThread.progressTimer.cancel();
			downloadThread.progressHandler.sendEmptyMessage(1);
		}

	}

	ProgressTask(DownloadThread downloadthread) {
		super();
		downloadThread = downloadthread;
	}
}
