/*
 * Sends an activation stat when a click opens an app that is already installed. It posts the ad id
 * and track id to the actived endpoint on a background thread. If any response comes back, it
 * stores the current time in preferences under a key built from the package name.
 */
package com.talnolix.cp;

final class ActivedStatReporter implements Runnable{
		private final String adId;
		private final String trackId;
		private final String packageName;
		final AdClickListener clickListener;
		ActivedStatReporter(AdClickListener clickListener,String adId,String trackId,String packageName){
			this.clickListener = clickListener;
			this.adId = adId;
			this.trackId = trackId;
			this.packageName = packageName;
		}
		@Override
		public void run() {
			StringBuilder params = new StringBuilder();
			params.append(ExitAdDialog.commonParams).append("&ad_id=").append(adId).append("&track_id=").append(trackId).append("&from=intercut&");
			String url = "http://adserver.example/api/sdk/intercut" + "/stat/" + "actived?";
			String str = HttpHelper.request(url, params.toString());
			// Any non-null reply counts as delivered, and the time is kept under "acts" +
			// packageName + "acttime" in "qumibanneractan".
			if(str != null){
				Prefs pref = new Prefs(clickListener.dialog.context,"qumibanneractan");
				pref.putLong("acts"+packageName+"acttime",System.currentTimeMillis());
			}
		}
	}
