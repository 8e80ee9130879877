/*
 * Activity that shows an offer wall in a full-screen WebView. onCreate picks the page: an
 * includeUrl extra is loaded as given with the plain WebChromeClient; otherwise the offer-wall
 * endpoint is loaded with the URL_PARAMS extra appended, and OfferChromeClient is installed. The
 * activity publishes itself and its WebView in the static fields mcc and webView, and onDestroy
 * clears them only while they still refer to this instance.
 */
package com.talnolix.cp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;

public class QuMiActivity extends Activity {
	public static Context mcc;
	public static WebView webView = null;
	public static int todop = -1;
	private LinearLayout mainLayout;
	ProgressBar progressBar;
	TextView progressText;
	private int cop = 0;
	Timer refreshTimer;
	private String urlParams="";
	private boolean isIncluded = false;
	Timer pollTimer;
	private boolean useChromeClient = true;
	private static String url = null;
	private static final String OFFER_WALL_URL = "http://exp.offerwall.example/api/sdk/wallboard/indexNew?";
	public static String fspath;
	public static String mURLParams;

	public static Context getMcc() {
		return mcc;
	}

	public void onCreate(Bundle savedInstanceState) {
		Bundle extras;
		// With no extras, urlParams keeps its field initializer, so only the endpoint is loaded.
		if((extras=getIntent().getExtras())!=null){
			if(extras.getString("includeUrl")!=null){
				isIncluded = true;
				url=extras.getString("includeUrl");
				useChromeClient = false;
			}else{
				isIncluded = false;
				useChromeClient = true;
				// A missing URL_PARAMS yields null, which string concatenation writes into the URL
				// as the text null.
				urlParams = extras.getString("URL_PARAMS");
				url = OFFER_WALL_URL+urlParams;
			}
		}else{
			url = OFFER_WALL_URL+urlParams;
		}

		// Only spaces are escaped; other characters reach the WebView unchanged.
		url=url.replaceAll(" ", "%20");
		Bota.prepare();
		super.onCreate(savedInstanceState);
		this.layout = new LinearLayout(this);
		
		mcc = this;
		// 21600 degrees over 15000 ms is 60 full turns, four per second; nextAnimation below is
		// one reverse turn in 0.5 s.
		rotateAnimation = new RotateAnimation(0, 21600, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setRepeatCount(0);
		rotateAnimation.setDuration(15000);
		nextAnimation = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		nextAnimation.setRepeatCount(0);
		nextAnimation.setDuration(500);
		// Window features must be requested before setContentView, which runs at the end of
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		IntentFilter pingfilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		pingfilter.addDataScheme("package");
		// fspath is the external storage root when media is mounted, otherwise the app's internal
		// files directory.
		fspath = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED) ? Environment
				.getExternalStorageDirectory() + "": getFilesDir().getPath()
				+ "";
		mURLParams=Bota.getBaseParams();
		webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		if (useChromeClient) {
			// Replaces the chrome client set a few lines above, but only for offer-wall pages; an
			// included URL keeps the plain one.
			webView.setWebChromeClient(new OfferChromeClient(this, this));
		}
		// Replaces the default WebViewClient set earlier.
		webView.setWebViewClient(new OfferWebViewClient(this));
		webView.setVerticalScrollBarEnabled(false);
		// Remote images stay blocked unless this setting is turned off later.
		webView.getSettings().setBlockNetworkImage(true);
		webView.getSettings().setRenderPriority(RenderPriority.HIGH);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
		webView.loadUrl(url);
		layout.addView(webView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		setContentView(layout);
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		((WebView) layout.getChildAt(0)).destroy();
		// The static references are cleared only if no newer instance has replaced them, so
		// destroying an old activity leaves a newer one's fields intact.
		if (mcc == this) {
			mcc = null;
			webView = null;
		}
	}

	private LinearLayout layout;
	final String TAPJOY_OFFERS = "QMOffers";
	final String LUYI = "luyiqmofferswebview";
	Handler mainHandler = new Handler();
	Handler handler = new Handler();
	private static TextView titleView;
	private static RelativeLayout titleLayout;
	private static ImageView refreshView;
	private static RelativeLayout webLayout;
	private static RelativeLayout tipLayout;
	private ProgressBar loadingBar;
	private static Animation rotateAnimation;
	private static Animation nextAnimation;
}
