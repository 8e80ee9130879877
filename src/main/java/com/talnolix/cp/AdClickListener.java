/*
 * Handles clicks on the ad image according to click_event. A value of 2 is an app ad, 1 opens
 * target_url in QuMiActivity, and any other value leaves the click unhandled. For app ads it
 * reports the click, then either launches the installed app or downloads or installs the APK. A
 * 60-second guard against repeat downloads compares against the start time that
 * ExitAdDialog.startDownload stores.
 */
package com.talnolix.cp;

import android.content.Intent;
import android.view.View;

final class AdClickListener implements View.OnClickListener{
		private final String target_url;
		private final String app_name;
		private final String item_id;
		private final String track_id;
		private final String package_name;
		private final int click_event;
		final ExitAdDialog dialog;
		AdClickListener(ExitAdDialog adDialog,int click_event,String adId,String track_id,String packageName,String app_name,String target_url){
			this.dialog = adDialog;
			this.click_event = click_event;
			this.item_id = adId;
			this.track_id = track_id;
			this.package_name = packageName;
			this.app_name = app_name;
			this.target_url = target_url;
		}
		@Override
		public void onClick(View view) {
			// The click is reported before branching, so it is counted whether the app is then
			// launched, downloaded or installed.
			if (click_event == 2) {
				reportClick(item_id, track_id);
				if(AppUtils.isAppInstalled(dialog.context, package_name)){
					dialog.launchApp(package_name);
					// The activation stat goes out on its own thread, the dialog is closed, and
					// the download logic below is skipped.
					new Thread(new ActivedStatReporter(this,item_id,track_id,package_name)).start();
					QMCPConnect.canceldialog();
					return;
				}
				// startDownload writes package_name + "pdStart" into this same store whenever a
				// download begins.
				Prefs pref = new Prefs(dialog.context,"qumipAppStats");
				long lastStart = pref.getLong(package_name+"pdStart");
				boolean needsDownload = false;
				// A download is needed when the APK file is missing, or when it exists but
				// "qumipopid" holds no "pop" + package_name entry.
				if(!AppUtils.isApkDownloaded(dialog.context,app_name)){
					needsDownload = true;
				}else{
					Prefs pref1 = new Prefs(dialog.context,"qumipopid");
					String popId = pref1.getString("pop" + package_name);
					if(popId == null){
						needsDownload = true;
					}
				}
				if(needsDownload){
					// For example, a download started 30 000 ms ago fails 30 000 > 60 000, so only
					// the repeat-download toast is shown.
					if(System.currentTimeMillis()-lastStart>60*1000){
						AppUtils.showToast(dialog.context, "应用开始下载");
						dialog.startDownload(target_url,app_name,item_id,track_id,package_name);
						QMCPConnect.canceldialog();
					}else{
						AppUtils.showToast(dialog.context, "不需要重复下载");
					}
				}else{
					dialog.installApk(app_name,item_id,package_name,track_id);
				}
			}else{
				// Only event 1 opens a page, and a null target_url still counts as a click.
				if(click_event == 1){
					reportClick(item_id,track_id);
					if (target_url != null) {
						Intent intent = new Intent(dialog.getContext(), QuMiActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("includeUrl", target_url);
						dialog.getContext().startActivity(intent);
					}
				}
			}
		}
		/**
		 * A new thread keeps the HTTP call in ClickedStatReporter from blocking the click handler.
		 */
		private void reportClick(String itemId, String trackId) {
			new Thread(new ClickedStatReporter(this,itemId,trackId)).start();
		}
	}
