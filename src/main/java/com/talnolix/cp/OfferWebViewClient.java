/*
 * When a page finishes loading, turns network images back on for that WebView, lifting any earlier
 * block on them.
 */
package com.talnolix.cp;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面加载完成后再加载网络图片
 * 
 */
final class OfferWebViewClient extends WebViewClient {

	OfferWebViewClient(Activity activity) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		view.getSettings().setBlockNetworkImage(false);
	}
}
