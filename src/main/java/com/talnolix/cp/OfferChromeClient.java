/*
 * Forwards WebView load progress to the activity's progress bar. It scales 0–100 to the 0–10000
 * range that Activity.setProgress takes, so 50 becomes 5000.
 */
package com.talnolix.cp;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 在Activity的进度条上显示页面加载进度
 * 
 */
final class OfferChromeClient extends WebChromeClient {
	private final Activity activity;

	OfferChromeClient(Activity activity, Context context) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.setProgress(newProgress * 100);
	}
}
