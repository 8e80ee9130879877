/*
 * Reports that the ad was shown. It runs once the dialog layout is built and sends the common
 * parameters, ad id and track id to the displayed stat endpoint.
 */
package com.talnolix.cp;

import org.json.JSONException;
import org.json.JSONObject;

final class DisplayedStatReporter implements Runnable {
	private final String adId;
	private final String trackId;
	final ExitAdDialog dialog;

	DisplayedStatReporter(ExitAdDialog dialog,String adId, String trackId) {
		this.dialog = dialog;
		this.adId = adId;
		this.trackId = trackId;
	}

	@Override
	public void run() {
		StringBuilder params = new StringBuilder();
		params.append(ExitAdDialog.commonParams).append("&ad_id=").append(adId)
		.append("&track_id=").append(trackId).append("&from=intercut&");
		String url = "http://adserver.example/api/sdk/intercut" + "/stat/"+ "displayed?";
		String str = HttpHelper.request(url, params.toString());
		// A null or empty reply ends the task, and a reply that is not JSON or lacks "state"
		// throws JSONException, which also ends it.
		if (str == null || str.length() == 0) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(str);
			String jsonStr = jsonObject.getString("state");
			if (jsonStr != null) {
				if (jsonStr.equalsIgnoreCase("success")) {
				}
			}
		} catch (JSONException e) {
			return;
		}
	}
}
