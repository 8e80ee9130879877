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
  
  static void startDownload(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5)
  {
    boolean bool = AppUtils.isAppInstalled(QMCPConnect.ctx, paramString3);
    
    new Thread(new ClickReporter(paramString1, paramString5)).start();
    if (bool)
    {
      Intent localIntent2 = QMCPConnect.ctx.getPackageManager().getLaunchIntentForPackage(paramString3);
      localIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      QMCPConnect.ctx.startActivity(localIntent2);
      new Thread(new ActivatedReporter(paramString1, paramString5)).start();
      QMCPConnect.canceldialog();
    }
    else
    {
      long l = new Prefs(QMCPConnect.ctx, "qumipAppStats").getLong(paramString3 + "pdStart");
      boolean bool1 = true;
      if (AppUtils.isApkDownloaded(QMCPConnect.ctx, paramString2))
      {
        String str6 = new Prefs(QMCPConnect.ctx, "qumipopid").getString("pop" + paramString3);
        if (str6 != null) {
          bool1 = false;
        }
      }
      if (bool1)
      {
        // A new download of the same package starts at most once a minute
        if (System.currentTimeMillis() - l > 60000L)
        {
          AppUtils.showToast(QMCPConnect.ctx, "应用开始下载");
          if (paramString4 != null)
          {
            final String str7 = paramString2;
            
            final String str8 = paramString4;
            final String str9 = paramString1;
            final String str10 = paramString3;
            new Handler();
            new Prefs(QMCPConnect.ctx, "qumipAppStats").putLong(str10 + "pdStart", Long.valueOf(System.currentTimeMillis()));
            Notification localNotification = new Notification();
            localNotification.icon = android.R.drawable.stat_sys_download_done;
            localNotification.tickerText = "下载";
            Intent localIntent1 = new Intent();
            localIntent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            PendingIntent localPendingIntent = PendingIntent.getActivity(QMCPConnect.ctx, 0, localIntent1, 0);
            localNotification.setLatestEventInfo(QMCPConnect.ctx, "准备下载", "接收数据中,即将下载" + str7, localPendingIntent);
            
            notificationManager = ((NotificationManager)QMCPConnect.ctx.getSystemService(Context.NOTIFICATION_SERVICE));
            
            notificationManager.notify(Integer.valueOf(str9).intValue(), localNotification);
            new DownloadThread(QMCPConnect.ctx, str8, Integer.valueOf(str9), str7, str10, paramString5, localNotification, localPendingIntent).start();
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
        String str10 = CachePaths.getDownloadDir(QMCPConnect.ctx);
        
        Intent localIntent3 = new Intent();
        localIntent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent3.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        
        localIntent3.setAction("android.intent.action.VIEW");
        localIntent3.setDataAndType(Uri.fromFile(new File(str10 + paramString2.trim() + ".apk")), "application/vnd.android.package-archive");
        QMCPConnect.ctx.startActivity(localIntent3);
        if (AppUtils.isAppInstalled(QMCPConnect.ctx, paramString3)) {
          AppUtils.reportInstalled(paramString1, paramString5);
        } else {
          Timer localTimer = new Timer();
          localTimer.schedule(new InstallWaitTask(QMCPConnect.ctx, paramString2, paramString1, paramString5, localTimer, paramString3), 10000L, 20000L);
        }
      }
    }
  }
}
