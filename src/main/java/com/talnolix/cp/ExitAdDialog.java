/*
 * Full-screen translucent dialog that shows one cached ad image with confirm and cancel controls
 * when the user is about to exit. The constructor reads the saved ad list and the last index from
 * preferences and picks the current ad through AppUtils.findAdIndex. It schedules preloads of the
 * next two images, builds a landscape or portrait layout around the bitmap, reports the display,
 * stores the next index and sets QMCPConnect.popReady. AdClickListener calls back into launchApp,
 * startDownload and installApk, which share context, downloadDir and the notification manager set
 * in the constructor.
 */
package com.talnolix.cp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.dgcp.util.CachePaths;
import com.dgcp.util.ScreenUtils;
import com.dgcp.widget.RoundedLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public final class ExitAdDialog extends Dialog {
	ImageView adImageView;
	private QMExitListener exitListener = null;
	/**
	 * Shared query prefix for every stat request. Each new dialog resets it from
	 * Bota.getBaseParams(), so reporters use the newest dialog's value.
	 */
	public static String commonParams = null;
	/**
	 * Corner radius given to RoundedLayout in both orientations.
	 */
	private static int cornerRadius = 10;
	private NotificationManager notificationManager = null;
	/**
	 * Set by loadCachedImage to cacheDir plus the last segment of the image URL.
	 */
	private String imagePath = null;
	Context context;
	/**
	 * Filled from CachePaths.getDownloadDir in the constructor; APK paths are built as downloadDir
	 * + trimmed title + ".apk".
	 */
	private String downloadDir = "";
	private Handler handler = new DialogMessageHandler(this);
	//显示广告图片
	final Runnable showImageTask = new ShowImageRunnable(this);
	private static String cacheDir = "/qumi/";
	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because the stored context may not be an Activity.
	 */
	protected final void launchApp(String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	/**
	 * Resolves the download directory and downloadDir + trimmed title + ".apk" to canonical paths
	 * and accepts the file only if it lies under the directory. A title such as "../x" resolves
	 * outside and returns false, as does any IOException. The separator is appended so that a
	 * sibling directory like /dl2 cannot match the prefix /dl.
	 */
	private boolean isInDownloadDir(String appTitle) {
		try {
			String base = new File(downloadDir).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String target = new File(downloadDir + appTitle.trim() + ".apk").getCanonicalPath();
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Opens the system package installer on the downloaded APK. If the package is already present,
	 * it reports the install at once. Otherwise it starts a Timer whose InstallWaitTask first runs
	 * after 10 s and then every 20 s, and that task is given the timer itself.
	 */
	protected final void installApk(String appTitle,String itemId,String packageName,String track_id) {
		if (!isInDownloadDir(appTitle)) {
			return;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(downloadDir + appTitle.trim()+ ".apk")),"application/vnd.android.package-archive");
		context.startActivity(intent);
		if(AppUtils.isAppInstalled(context, packageName)){
			AppUtils.reportInstalled(itemId, track_id);
		}else{
			final Timer timer = new Timer();
			timer.schedule(new InstallWaitTask(context,appTitle,itemId,track_id,timer,packageName), 10*1000L, 20*1000L);
		}
	}

	/**
	 * Turns an image URL into a cache file name: it takes the last path segment and drops its
	 * final four characters, so "a/b/pic.jpg" becomes "pic" under CachePaths.getImageDir. It then
	 * decodes that file. It never downloads: a missing file only creates the image directory and
	 * returns null. A null URL or any exception is printed and leaves the result null unless
	 * decoding had already finished.
	 */
	private Bitmap loadCachedImage(String imgUrl) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			URL url = new URL(imgUrl);
			String str = url.toString();
			String[] cachePaths = str.split("/");
			imagePath = cacheDir + cachePaths[cachePaths.length - 1];
			final String cachePath = CachePaths.getImageDir(context) + cachePaths[cachePaths.length - 1].substring(0, cachePaths[cachePaths.length - 1].length() - 4);
			File cacheFile = new File(cachePath);
			if (cacheFile.exists()) {
				inputStream = new FileInputStream(cacheFile);
				inputStream.available();
				inputStream.close();
			} else {
				new File(CachePaths.getImageDir(context)).mkdirs();
			}
			if (!cacheFile.exists()) {
				return null;
			}
			try {
				inputStream = new FileInputStream(cacheFile);
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Starts only when url is non-null and the title resolves inside downloadDir. It records the
	 * start time that AdClickListener checks against its 60-second window. It then posts a
	 * download notification whose id is the numeric ad id and passes that id, the notification and
	 * the pending intent to DownloadThread. itemId must parse as an int, or Integer.valueOf throws
	 * NumberFormatException.
	 */
	protected final void startDownload(String url,String contentTitle,String itemId,String track_id,String packageName){
		if (url != null && isInDownloadDir(contentTitle)) {
			new Handler();
			Prefs prefs = new Prefs(context, "qumipAppStats");
			prefs.putLong(packageName + "pdStart", System.currentTimeMillis());
			Notification notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download_done;
			notification.tickerText = "下载";
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			notification.setLatestEventInfo(context, "准备下载","接收数据中,即将下载" + contentTitle, pendingIntent);
			notificationManager.notify(Integer.valueOf(itemId), notification);

			new DownloadThread(context, url, Integer.valueOf(itemId),contentTitle,packageName,track_id,notification,pendingIntent).start();
		}
	}
	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	public ExitAdDialog(Context context, QMExitListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		exitListener = listener;
		this.context = context;
		DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
		// 0 means landscape (wider than tall) and 1 means portrait; the value chooses which layout
		// is built below.
		int orientation = (displayMetrics.widthPixels > displayMetrics.heightPixels) ? 0 : 1;
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		commonParams = Bota.getBaseParams();
		String pictureUrl = null;
		// The ad list comes from "qupoptuarray" and the index from "qupoptu". prefs stays bound to
		// the second store, which is where the next index is written after display.
		Prefs prefs = new Prefs(this.context, "qupoptuarray");
		String savedList = prefs.getString("previousarr");
		prefs = new Prefs(this.context, "qupoptu");
		int previousIndex = prefs.getInt("previous");
		int currentIndex = 0;
		JSONObject jsonObject = null;
		downloadDir = CachePaths.getDownloadDir(this.context);
		if (savedList != null){
			try {
				JSONArray jsonArray = new JSONArray(savedList);
				// A stored index at or past the end is moved back by one list length; for example,
				// 5 ads and a stored 6 start the search at 1.
				if(previousIndex >= jsonArray.length()){
					previousIndex = previousIndex - jsonArray.length();
				}
				// If findAdIndex returns -1, the code falls back to previousIndex further down.
				currentIndex = AppUtils.findAdIndex(this.context,jsonArray, previousIndex);
				//这里要预加载下一个广告图片
				int nextIndex = currentIndex + 1;
				nextIndex = AppUtils.findAdIndex(this.context,jsonArray,nextIndex);
				// The preload searches start one and two steps ahead: nextIndex from currentIndex
				// + 1 and nextIndex2 from nextIndex + 1.
				final int nextIndex2 = AppUtils.findAdIndex(this.context,jsonArray,nextIndex + 1);
				final String nextImageUrl = ((JSONObject) jsonArray.get(nextIndex)).getString("picture_url");
				final String nextImageUrl2 = ((JSONObject) jsonArray.get(nextIndex2)).getString("picture_url");
				// Preloads run on Timers 1 s and 2 s later, so they fetch images for later dialogs
				// without delaying this one.
				new Timer().schedule(new PreloadFirstTask(this, nextImageUrl), 1000);
				new Timer().schedule(new PreloadSecondTask(this, nextImageUrl2), 2000);
				if (currentIndex == -1) {
					currentIndex = previousIndex;
				}
				// A JSONException anywhere in this block, including one from a bad index, leaves
				// jsonObject and pictureUrl null, and construction continues without ad data.
				JSONObject currentObject = (JSONObject) jsonArray.get(currentIndex);
				jsonObject = currentObject;
				pictureUrl = currentObject.getString("picture_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			TextView textView = new TextView(getContext());
			textView.setText(" 确定退出吗?");
			textView.setGravity(Gravity.CENTER_VERTICAL);
			// Fixed ids let the RelativeLayout rules below refer to these views with RIGHT_OF and
			// BELOW.
			textView.setId(1789535543);
			if (orientation == 0) {
				// In landscape, one character per line makes the question a column to the left of
				// the image.
				textView.setText("确\n定\n退\n出\n吗\n ?");
			}
			textView.setTextColor(0xff6f6f6f);
			textView.getTextSize();
			textView.setTextSize(19);
			textView.setBackgroundColor(Color.WHITE);
			textView.getBackground().setAlpha(0);

			//提取图片显示在一个imageview上面
			ImageView imageView = new ImageView(getContext());
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Only the cached file is used. On a miss, popReady is cleared and a retry preload is
			// queued for 1 s later, and this dialog skips the whole layout block below.
			final Bitmap bmp = loadCachedImage(pictureUrl);
			if (bmp == null) {
				QMCPConnect.popReady = false;
				new Timer().schedule(new PreloadRetryTask(this, pictureUrl), 1000);
			}
			imageView.setImageBitmap(bmp);
			imageView.setId(1789535533);
			
			String target_url = "";
			String app_name = "";
			String item_id = "";
			int click_event = 0;
			String track_id = "";
			String package_name = "";
			// The defaults are empty strings and click_event 0, which leaves taps unhandled. A
			// missing key stops the reads, and fields read before it keep their values.
			if (jsonObject != null) try {
				target_url = jsonObject.getString("target_url");
				app_name = jsonObject.getString("app_name");
				item_id = jsonObject.getString("ad_id");
				// The value is discarded, but a missing key still throws here and leaves the later
				// fields at their defaults.
				jsonObject.getInt("layout_format");
				click_event = jsonObject.getInt("click_event");
				track_id = jsonObject.getString("track_id");
				package_name = jsonObject.getString("package_name");
				// Stores the ad id and track id under "pop" and "popt" + package_name in "qmppid".
				Prefs prefs1 = new Prefs(this.context, "qmppid");
				prefs1.putString("pop" + package_name, item_id);
				prefs1.putString("popt" + package_name, track_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			imageView.setOnClickListener(new AdClickListener(this, click_event, item_id, track_id, package_name, app_name, target_url));

			LayoutParams mLayoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// sWidth and sHeight are the short and long screen sides, so the sizes below do not
			// depend on orientation; for example, 1920x1080 gives sWidth 1080 and sHeight 1920.
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			int sWidth = width;
			int sHeight = height;
			if (width > height) {
				sWidth = height;
				sHeight = width;
			}
			LayoutParams windowLP = null;
			LayoutParams imageParam = null;
			LayoutParams textParam = null;
			LayoutParams titleParam = null;
			if (bmp != null) {
				if (bmp.getHeight() >= bmp.getWidth()) {
					// The width is 4/5 of the short side, and the height follows the image ratio,
					// with bmp.getHeight() * sWidth computed in int before dividing. For example,
					// a 600x900 bitmap with sWidth 600 gives 480 x 720. Short sides above 690 use
					// 7/10 instead.
					windowLP = new LayoutParams(sWidth * 4 / 5, (int) (bmp.getHeight() * sWidth / bmp.getWidth()) * 4 / 5);
					if (sWidth > 690) {
						windowLP = new LayoutParams(sWidth * 7 / 10, (int) (bmp.getHeight() * sWidth / bmp.getWidth()) * 7 / 10);
					}
				} else {
					windowLP = new LayoutParams(sWidth * 4 / 5, (int) (bmp.getHeight() * sWidth / bmp.getWidth()) * 4 / 5);
					if (sWidth > 690) {
						windowLP = new LayoutParams(sWidth * 7 / 10, (int) (bmp.getHeight() * sWidth / bmp.getWidth()) * 7 / 10);
					}
				}
				windowLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				if (orientation == 0) {
					RelativeLayout rl = new RelativeLayout(getContext());
					// The landscape root is sized long side by short side, and black at alpha 100
					// of 255 dims the screen behind it.
					LayoutParams rlLP = new LayoutParams(sHeight, sWidth);
					rl.setBackgroundColor(Color.BLACK);
					rl.getBackground().setAlpha(100);

					RoundedLayout dialogLayout = new RoundedLayout(getContext(), cornerRadius);
					dialogLayout.setBackgroundColor(Color.TRANSPARENT);
					dialogLayout.setPadding(10, 0, 10, 0);

					imageParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					textParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					LayoutParams textParam1 = null;
					LayoutParams textParam2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// In landscape, lw is the dialog height: 4/5 of the short side, or 7/10 above
					// 690 px.
					int lw = sWidth * 4 / 5;
					LayoutParams dialogLayoutLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, lw);
					if (sWidth > 690) {
						lw = sWidth * 7 / 10;
						dialogLayoutLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, lw);
					}
					//定义按钮和按钮监听
					TextView button1 = new TextView(getContext());
					button1.setText("确\n定");
					button1.setId(1789535550);
					button1.setTextColor(0xff00c0ff);
					button1.setTextSize(16);
					button1.setBackgroundResource(0);
					button1.setPadding(10, 10, 0, 10);
					button1.setOnClickListener(new ExitConfirmListener(this, listener));
					TextView button2 = new TextView(getContext());
					button2.setText("取\n消");
					button2.setId(1789535551);
					button2.setTextColor(0xff00c0ff);
					button2.setTextSize(16);
					button2.setBackgroundResource(0);
					button2.setPadding(10, 10, 10, 10);
					button2.setOnClickListener(new CancelTextListener(this));
					titleParam = new LayoutParams(LayoutParams.WRAP_CONTENT, lw);
					titleParam.rightMargin = ScreenUtils.dip2px(this.context, 5);
					titleParam.leftMargin = ScreenUtils.dip2px(this.context, 5);
					//---------布局-------------
					int iHeight = bmp.getHeight();
					// The image height is lw * 29 / 30, using integer division, and the width
					// keeps the bitmap ratio. For example, lw 540 gives a height of 522, and a
					// 400x600 bitmap scales by 0.87 to a width of 348.
					float rate = (float) (lw * 29 / 30) / iHeight;
					int iWidth = (int) (bmp.getWidth() * rate);
					LayoutParams imageParam2 = new LayoutParams(iWidth, lw * 29 / 30);
					imageParam2.addRule(RelativeLayout.RIGHT_OF, textView.getId());
					imageParam2.addRule(RelativeLayout.CENTER_IN_PARENT);
					textParam1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// Confirm sits to the right of the image, aligned with its top. Cancel goes
					// under confirm with a 20 px gap, and the image sits to the right of the title
					// text.
					textParam1.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
					textParam1.addRule(RelativeLayout.RIGHT_OF, imageView.getId());

					textParam2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					textParam2.addRule(RelativeLayout.BELOW, button1.getId());
					textParam2.addRule(RelativeLayout.ALIGN_LEFT, button1.getId());
					textParam2.topMargin = 20;
					//加入到Layout中
					dialogLayout.addView(textView, titleParam);
					dialogLayout.addView(imageView, imageParam2);
					dialogLayout.addView(button1, textParam1);
					dialogLayout.addView(button2, textParam2);
					rl.addView(dialogLayout, dialogLayoutLP);
					dialogLayoutLP.addRule(RelativeLayout.CENTER_IN_PARENT);
					setContentView(rl, rlLP);
				} else {//竖屏状态
					RelativeLayout rl = new RelativeLayout(getContext());
					LayoutParams rlLP = new LayoutParams(sWidth, sHeight);
					rl.setBackgroundColor(Color.BLACK);
					rl.getBackground().setAlpha(100);
					RoundedLayout dialogLayout = new RoundedLayout(getContext(), cornerRadius);
					dialogLayout.setBackgroundColor(Color.TRANSPARENT);
					imageParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					textParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					LayoutParams textParam1 = null;
					LayoutParams textParam2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					int lw = sWidth * 4 / 5;
					LayoutParams dialogLayoutLP = new LayoutParams(lw, LayoutParams.WRAP_CONTENT);
					if (sWidth > 690) {
						// Above 690 px, the portrait width is 7/10 * 5/4 of the short side; for
						// example, 1080 gives 756 and then 945, while the 4/5 case turns 600 into
						// 480.
						lw = sWidth * 7 / 10 * 5 / 4;
						dialogLayoutLP = new LayoutParams(lw, LayoutParams.WRAP_CONTENT);
					}
					//定义按钮和按钮监听
					Button button1 = new Button(getContext());
					button1.setText("确定");
					button1.setId(1789535550);
					button1.setTextSize(16);
					button1.setTextColor(0xff00c0ff);
					button1.setBackgroundDrawable(null);
					// Portrait confirm uses ExitButtonListener and landscape confirm uses
					// ExitConfirmListener; both close the dialog and then call onExit.
					button1.setOnClickListener(new ExitButtonListener(this, listener));
					Button button2 = new Button(getContext());
					button2.setText("取消");
					button2.setId(1789535551);
					button2.setTextSize(16);
					button2.setTextColor(0xff00c0ff);
					button2.setBackgroundResource(0);
					button2.setOnClickListener(new CancelButtonListener(this));
					int titleHeight = ScreenUtils.dip2px(getContext(), 35);
					titleParam = new LayoutParams(lw, titleHeight);
					//---------布局-------------
					float rate = (float) lw / (float) bmp.getWidth();
					int iHeight = (int) (bmp.getHeight() * rate);
					LayoutParams imageParam1 = new LayoutParams(LayoutParams.MATCH_PARENT, iHeight);
					imageParam1.addRule(RelativeLayout.BELOW, textView.getId());
					imageParam1.addRule(RelativeLayout.CENTER_IN_PARENT);
					// The image is wrapped in a white layout with 5 dp side padding below the
					// title. Confirm hangs below it at the right edge, with cancel to its left.
					RelativeLayout buttonLayout = new RelativeLayout(getContext());
					buttonLayout.setPadding(ScreenUtils.dip2px(context, 5), 0, ScreenUtils.dip2px(context, 5), 0);
					buttonLayout.setId(1789535562);
					buttonLayout.setBackgroundColor(Color.WHITE);
					RelativeLayout.LayoutParams buttonLayoutLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					buttonLayoutLP.addRule(RelativeLayout.BELOW, textView.getId());
					buttonLayout.addView(imageView, imageParam1);
					textParam1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					textParam1.addRule(RelativeLayout.BELOW, buttonLayout.getId());
					textParam1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					textParam1.topMargin = 5;
					textParam1.rightMargin = 30;
					textParam2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					textParam2.addRule(RelativeLayout.BELOW, buttonLayout.getId());
					textParam2.addRule(RelativeLayout.LEFT_OF, button1.getId());
					textParam2.topMargin = 5;
					dialogLayout.addView(textView, titleParam);
					dialogLayout.addView(buttonLayout, buttonLayoutLP);
					dialogLayout.addView(button1, textParam1);
					dialogLayout.addView(button2, textParam2);
					rl.addView(dialogLayout, dialogLayoutLP);
					dialogLayoutLP.addRule(RelativeLayout.CENTER_IN_PARENT);
					setContentView(rl, rlLP);
				}
				// The display stat, next index and popReady are set only when a bitmap was found,
				// so a dialog without a cached image does not advance the rotation.
				new Thread(new DisplayedStatReporter(this, item_id,track_id)).start();
				// Stores currentIndex + 1, and the next dialog moves it back if it passes the end
				// of the list.
				prefs.putInt("previous", currentIndex + 1);
				getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				QMCPConnect.popReady = true;
			}
		}else{
			// With no saved ad list, the dialog has no content and popReady is cleared.
			QMCPConnect.popReady = false;
		}
		
	}
}
