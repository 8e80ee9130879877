/*
 * Background thread that downloads an APK over HTTP into the download directory, tracks progress
 * and then opens the system installer. The constructor posts a preparing notification under the ad
 * ID. run() posts a toast, starts ProgressTask once a second to feed DownloadHandler, and writes
 * the shared progress field that those classes read. After a successful download it records
 * timestamps and flags through Prefs, reports the download, opens the APK, and either reports the
 * install at once or schedules InstallWaitTask. An HTTP or I/O failure cancels the progress timer
 * and ends the thread.
 */
package com.talnolix.cp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.dgcp.util.CachePaths;

/**
 * 下载线程,负责下载具体应用,并通过使用Notification显示下载进度
 * 
 */
public final class DownloadThread extends Thread {

	/**
	 * 构造函数,用于接收参数
	 * 
	 * @param context
	 *            Context对象
	 * @param appurl
	 *            应用下载URL
	 * @param popid
	 *            应用id
	 * @param appname
	 *            应用名称
	 * @param packagename
	 *            应用包名
	 * @param trackid
	 *            应用跟踪id
	 * @param progressNotification
	 *            进度条Notification 需要在启动线程前构建
	 * @param pendingIntent
	 *            进度条PendingIntent 需要在启动线程前构建
	 */

	public DownloadThread(Context context, String appurl, int popid,
			String appname, String packagename, String trackid,
			Notification progressNotification, PendingIntent pendingIntent) {
		this.downloadUrl = appurl;
		// Kept as a string and parsed with Integer.valueOf for each notify call, so every
		// notification for this download shares one ID and replaces the previous one.
		notifyIdStr = String.valueOf(popid);
		commonParams =  Bota.getBaseParams();
		progress = 0;
		appUtils = new AppUtils();
		this.appName = appname;
		this.packageName = packagename;
		this.context = context;
		this.trackId = trackid;
		this.progressNotification = progressNotification;
		progressIntent = pendingIntent;
		// Captured once here; run() and DownloadHandler build the APK path from it.
		downloadDir = CachePaths.getDownloadDir(context);
		this.notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.tickerText = "下载";

		Intent idleIntent = new Intent();
		idleIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Wraps an empty intent so the first notification has a click target.
		idlePendingIntent = PendingIntent.getActivity(context, 0, idleIntent,
				0);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification.setLatestEventInfo(context, "准备下载", "接收数据中,即将下载"
				+ this.appName, idlePendingIntent);
		notificationManager.notify(Integer.valueOf(notifyIdStr).intValue(),
				notification);

	}

	final Runnable toastRunnable = new ShowToastRunnable(this);
	/** 下载URL地址 */
	private String downloadUrl;
	/** 应用ID */
	String notifyIdStr;

	/** Notification管理器 */
	NotificationManager notificationManager;
	private Timer installTimer;
	/** 跟踪ID */
	private String trackId;
	/** 通用参数 */
	private String commonParams;

	/** 应用名称 */
	String appName;

	/** 当前上下文 */
	Context context;
	/** 空闲PendingIntent,Notification刚生成时激活 */
	private PendingIntent idlePendingIntent;
	/** 进度条PendingIntent,用于点击进度条动作 */
	PendingIntent progressIntent;
	/** 应用包名 */
	private String packageName;
	/** 进度条Notification */
	Notification progressNotification;
	/** Notification */
	private Notification notification;
	/** 下载进度 */
	int progress;
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs this object, so the
	 * toast posted in run() is shown on that thread, not on this download thread.
	 */
	Handler handler = new Handler();

	/**
	 * 进度条定时器
	 */
	Timer progressTimer = new Timer();
	/**
	 * 进度条处理器
	 */
	Handler progressHandler = new DownloadHandler(this);
	private AppUtils appUtils;
	/**
	 * ProgressTask flips this on each tick to alternate two and three dots in its message text.
	 */
	boolean dotsToggle = true;
	String downloadDir = "";

	/**
	 * 主要逻辑,负责下载,并开启下载完成后的安装任务
	 */
	public final void run() {
		handler.post(toastRunnable);
		// The first tick runs at once and then every 1000 ms, until ProgressTask sees progress 100
		// or a failure path cancels the timer.
		progressTimer.schedule(new ProgressTask(this), 0L, 1000L);

		Prefs prefs2 = new Prefs(context, "qumipAppStats");
		// Records state 1 and the start time under keys built from the app name.
		prefs2.putInt(appName + "", 1);
		prefs2.putLong(appName + "dStart", Long.valueOf(System.currentTimeMillis()));
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(downloadUrl);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// A non-200 status becomes an IOException, which lands in the IOException handler
			// below and cancels the progress timer.
			if (httpResponse.getStatusLine().getStatusCode() != 200)
				throw new IOException("HTTP " + httpResponse.getStatusLine());
			HttpEntity httpEntity = httpResponse.getEntity();
			long length = httpEntity.getContentLength();
			InputStream inputStream = httpEntity.getContent();
			FileOutputStream outputStream = null;
			if (inputStream != null) {
				File file = new File(downloadDir + appName.trim() + ".apk");
				if (!file.exists()) {
					File dir = new File(context.getFilesDir().getPath());
					dir.mkdirs();
				}
				// Creates or opens a world-readable file of the same name in the app's private
				// files directory and closes it at once; the data itself goes to the
				// download-directory file opened next.
				outputStream = context.openFileOutput(appName.trim() + ".apk",
						Context.MODE_WORLD_READABLE | Context.MODE_APPEND);
				outputStream.close();
				outputStream = new FileOutputStream(file);
				byte[] byteBuffer = new byte[1024];
				int readbase = 0;
				int count;
				try {
				while ((count = inputStream.read(byteBuffer)) != -1) {
					outputStream.write(byteBuffer, 0, count);
					readbase += count;
					if (length > 0L) {
						// Example: 512000 of 1024000 bytes gives 50; with no Content-Length (-1)
						// progress stays 0 until it is set to 100 after the loop.
						progress = (int) (100F * readbase / length);
					}
				}
				} finally {
					inputStream.close();
					outputStream.close();
				}
			}

			outputStream.flush();
			if (outputStream != null)
				outputStream.close();
			// Reaching 100 makes ProgressTask cancel its timer and send message 1, which points
			// the notification at the APK.
			progress = 100;
			// Stores the ad ID under "pop" plus the package name.
			new Prefs(context, "qumipopid").putString("pop" + packageName, notifyIdStr);
			try {
				HttpHelper.request("http://cut.offerwall.example/api/sdk/intercut/stat/downloaded?",
						commonParams + "&ad_id=" + notifyIdStr + "&track_id="
								+ trackId + "&from=intercut");
			} catch (Exception e) {
				// 上报失败时忽略
			}
			Prefs prefs3 = new Prefs(context, "qumipAppStats");
			prefs3.putLong("po" + appName + "dFinishTime",
					Long.valueOf(System.currentTimeMillis()));
			prefs3.putLong("po" + packageName + "dFinishTime",
					Long.valueOf(System.currentTimeMillis()));

			File file = new File(downloadDir + appName.trim()
					+ ".apk");
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setAction("android.intent.action.VIEW");
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			// Opens the installer screen, where the user still has to confirm;
			// FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
			context.startActivity(intent);

			// If the package is already present the install is reported now; otherwise
			// InstallWaitTask first runs after 10 s and then every 20 s, and it is handed the
			// Timer itself.
			if (AppUtils.isAppInstalled(context, packageName)) {
				AppUtils.reportInstalled(notifyIdStr, trackId);
			} else {
				installTimer = new Timer();
				installTimer.schedule(new InstallWaitTask(context, appName,
						notifyIdStr, trackId, installTimer, packageName),
						10000L, 20000L);
			}

			Prefs prefs = new Prefs(context, "qumiads");
			prefs.putInt("in" + packageName, 1);
			return;
		} catch (ClientProtocolException e) {
			progressTimer.cancel();
			return;
		} catch (IOException e) {
			progressTimer.cancel();
			Log.i("IOException", "qdap IOExceptiona upgrading");
		}
		return;
	}
}
