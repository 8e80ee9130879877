/*
 * Acts on an ad click for an app, always reporting the click first. If the app is installed, it
 * launches the app. If the APK was already downloaded and a pop id is stored, it opens the
 * installer. Otherwise it starts a download with a notification, allowing at most one new download
 * per package every 60 seconds through a timestamp in preferences. After the installer opens, the
 * install is reported at once if the package is already present; otherwise a timer task polls for
 * it.
 */
package com.dorlaza.interv;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.dgcp.util.CachePaths;
import com.talnolix.cp.AppUtils;
import com.talnolix.cp.DownloadThread;
import com.talnolix.cp.InstallWaitTask;
import com.talnolix.cp.Prefs;
import com.talnolix.cp.QMCPConnect;

import java.io.File;
import java.util.Timer;

public final class AppDownloader
{
  private static NotificationManager notificationManager;
  
  /**
   * adId must be numeric, because Integer.valueOf turns it into the notification and download id;
   * a non-numeric value throws NumberFormatException.
   */
  static void startDownload(String adId, String appName, String packageName, String downloadUrl, String trackId)
  {
    boolean installed = AppUtils.isAppInstalled(QMCPConnect.ctx, packageName);
    
    new Thread(new ClickReporter(adId, trackId)).start();
    if (installed)
    {
      // The installed app must have a launch activity, because getLaunchIntentForPackage returns
      // null for a package without one.
      Intent launchIntent = QMCPConnect.ctx.getPackageManager().getLaunchIntentForPackage(packageName);
      launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      QMCPConnect.ctx.startActivity(launchIntent);
      new Thread(new ActivatedReporter(adId, trackId)).start();
      QMCPConnect.canceldialog();
    }
    else
    {
      // lastStart is read before any branch, so the 60 s check compares against the previous
      // recorded start for this package.
      long lastStart = new Prefs(QMCPConnect.ctx, "qumipAppStats").getLong(packageName + "pdStart");
      boolean needsDownload = true;
      // Skipping the download needs both a downloaded APK for this app name and a stored pop id;
      // if either is missing, a fresh download is attempted.
      if (AppUtils.isApkDownloaded(QMCPConnect.ctx, appName))
      {
        String popId = new Prefs(QMCPConnect.ctx, "qumipopid").getString("pop" + packageName);
        if (popId != null) {
          needsDownload = false;
        }
      }
      if (needsDownload)
      {
        // A new download of the same package starts at most once a minute
        if (System.currentTimeMillis() - lastStart > 60000L)
        {
          AppUtils.showToast(QMCPConnect.ctx, "应用开始下载");
          // With a null URL the toast has already shown and the dialog is still cancelled, but no
          // timestamp is written and no download starts.
          if (downloadUrl != null)
          {
            new Handler();
            // Writing the start time here sends a click 30 s later to the else branch, since 30000
            // is not above 60000.
            new Prefs(QMCPConnect.ctx, "qumipAppStats").putLong(packageName + "pdStart", Long.valueOf(System.currentTimeMillis()));
            Notification notification = new Notification();
            notification.icon = android.R.drawable.stat_sys_download_done;
            notification.tickerText = "下载";
            Intent idleIntent = new Intent();
            idleIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            PendingIntent pendingIntent = PendingIntent.getActivity(QMCPConnect.ctx, 0, idleIntent, 0);
            notification.setLatestEventInfo(QMCPConnect.ctx, "准备下载", "接收数据中,即将下载" + appName, pendingIntent);
            
            notificationManager = ((NotificationManager)QMCPConnect.ctx.getSystemService(Context.NOTIFICATION_SERVICE));
            
            notificationManager.notify(Integer.valueOf(adId).intValue(), notification);
            // The same notification and PendingIntent go to DownloadThread, together with the ad
            // id already used as the notification id.
            new DownloadThread(QMCPConnect.ctx, downloadUrl, Integer.valueOf(adId), appName, packageName, trackId, notification, pendingIntent).start();
          }
          QMCPConnect.canceldialog();
        }
        else
        {
          AppUtils.showToast(QMCPConnect.ctx, "不需要重复下载");
        }
      }
      else
      {
        // The APK is already downloaded: open the package installer
        String downloadDir = CachePaths.getDownloadDir(QMCPConnect.ctx);
        
        Intent installIntent = new Intent();
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        
        installIntent.setAction("android.intent.action.VIEW");
        // The APK path is the download directory plus the trimmed app name and .apk; for an app
        // name " Demo " it is <dir>Demo.apk.
        installIntent.setDataAndType(Uri.fromFile(new File(downloadDir + appName.trim() + ".apk")), "application/vnd.android.package-archive");
        QMCPConnect.ctx.startActivity(installIntent);
        // If the package is already present, the install is reported at once. Otherwise
        // InstallWaitTask runs first after 10 s and then every 20 s, and it receives its own
        // Timer.
        if (AppUtils.isAppInstalled(QMCPConnect.ctx, packageName)) {
          AppUtils.reportInstalled(adId, trackId);
        } else {
          Timer timer = new Timer();
          timer.schedule(new InstallWaitTask(QMCPConnect.ctx, appName, adId, trackId, timer, packageName), 10000L, 20000L);
        }
      }
    }
  }
}
