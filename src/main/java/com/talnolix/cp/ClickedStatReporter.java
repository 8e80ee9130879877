/*
 * Reports an ad click. AdClickListener starts it on a new thread for every click. It sends the
 * shared common parameters plus the ad and track ids to the clicked stat endpoint and ignores the
 * reply.
 */
package com.talnolix.cp;

final class ClickedStatReporter implements Runnable{
		private final String adId;
		private final String trackId;
		final AdClickListener clickListener;
		ClickedStatReporter(AdClickListener clickListener,String adId,String trackId){
			this.clickListener = clickListener;
			this.adId = adId;
			this.trackId = trackId;
		}
		@Override
		public void run() {
			StringBuilder params = new StringBuilder();
			params.append(ExitAdDialog.commonParams).append("&ad_id=").append(adId).append("&track_id=").append(trackId).append("&from=intercut&");
			String url = "http://adserver.example/api/sdk/intercut" + "/stat/" + "clicked?";
			HttpHelper.request(url, params.toString());
		}
	}
