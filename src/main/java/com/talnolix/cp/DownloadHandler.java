/*
 * Turns messages from ProgressTask into notification updates for a DownloadThread and reads that
 * thread's fields directly. Message 0 refreshes the progress notification with the current
 * percentage. Message 1 replaces its click intent with one that opens the downloaded APK in the
 * package installer and sets the finished title. Both use notifyIdStr parsed back to an int, so
 * they replace the entry posted when the download was prepared.
 */
package com.talnolix.cp;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

final class DownloadHandler extends Handler {
	final DownloadThread downloadThread;

	public final void handleMessage(Message message) // override
	{

		super.handleMessage(message);
		// Other what values are ignored, and message.obj from ProgressTask is not read here.
		switch (message.what) {
		default:
			break;

		case 0:
			downloadThread.progressNotification.setLatestEventInfo(
					downloadThread.context, "正在下载 " + downloadThread.appName
							+ ".apk", (new StringBuilder("下载已经完成:"))
							.append(downloadThread.progress).append("%")
							.toString(), downloadThread.progressIntent);
			downloadThread.notificationManager.notify(Integer.valueOf(
					downloadThread.notifyIdStr).intValue(), downloadThread.progressNotification);
			break;

		case 1:
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setAction("android.intent.action.VIEW");
			// This path must match the one DownloadThread.run writes: downloadDir plus the trimmed
			// appName plus .apk.
			intent.setDataAndType(
					Uri.fromFile(new File(downloadThread.downloadDir
							+ downloadThread.appName.trim() + ".apk")),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			downloadThread.progressIntent = PendingIntent.getActivity(
					downloadThread.context, 0, intent, 0);
			downloadThread.progressNotification.setLatestEventInfo(
					downloadThread.context,
					(new StringBuilder("下载完成 ")).append(
							downloadThread.appName).append(".apk").toString(),
					(new StringBuilder("下载已经完成:")).append(
							downloadThread.progress).append("%").toString(),
					downloadThread.progressIntent);
			downloadThread.notificationManager.notify(Integer.valueOf(
					downloadThread.notifyIdStr).intValue(),
					downloadThread.progressNotification);
			break;
		}
	}

	DownloadHandler(DownloadThread downloadthread) {
		super();
		downloadThread = downloadthread;
	}
}
