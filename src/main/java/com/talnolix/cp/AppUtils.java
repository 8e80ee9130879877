/*
 * Static helpers for the ad download flow: checking whether a package is installed or its APK
 * already sits in the download directory, reporting an install, showing a toast, choosing the next
 * eligible ad from a JSON list, and caching an ad image while updating that ad's state in
 * AdRepository. findAdIndex combines a value stored through Prefs with isAppInstalled to pick an
 * entry. preloadImage finds the ad by its picture URL and moves its state through 0, 1 and 2.
 * Network and I/O failures are swallowed, so reportInstalled and preloadImage give callers no
 * error signal.
 */
package com.talnolix.cp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dorlaza.interv.AdRepository;
import com.dgcp.util.CachePaths;

/**
 * 应用工具类，提供关于处理应用的常用方法
 * 
 */
public final class AppUtils {

	/**
	 * 判断给定的包名对应的应用是否已经安装
	 * 
	 * @param ctx
	 *            Context对象
	 * @param pkgName
	 *            应用包名
	 * @return 是否安装的布尔值
	 */
	public static boolean isAppInstalled(Context ctx, String pkgName) {
		// PackageManager throws NameNotFoundException for an unknown package; it is caught
		// silently, so pi stays null and the result is false.
		PackageInfo pi = null;
		try {
			pi = ctx.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return (pi == null) ? false : true;
	}

	/**
	 * 报告用户安装成功
	 * 
	 * @param notifyid
	 *            应用id
	 * @param trackid
	 *            应用跟踪id
	 */
	public static void reportInstalled(String notifyid, String trackid) {

		// The query is Bota's base parameters followed by ad_id, track_id and from=intercut; any
		// exception from the request is discarded, so a failed report is not retried.
		String uParams = Bota.getBaseParams();
		try {
			HttpHelper
					.request("http://cut.offerwall.example/api/sdk/intercut/stat/installed?",
							(new StringBuilder(String.valueOf(uParams)))
									.append("&ad_id=").append(notifyid)
									.append("&track_id=").append(trackid)
									.append("&from=intercut").toString());

		} catch (Exception e) {
		}

	}

	/**
	 * 显示一个文本提示消息
	 * 
	 * @param ctx
	 *            Context上下文
	 * @param message
	 *            提示的文本
	 */
	public static void showToast(Context ctx, String message) {
		Toast toast = Toast.makeText(ctx, message, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * 判断给定的应用名称对应的应用是否已下载
	 * 
	 * @param ctx
	 *            Context上下文
	 * @param appname
	 *            应用名称
	 * @return 是否已下载的布尔值
	 */
	public static boolean isApkDownloaded(Context ctx, String appname) {
		// The expected path is the download directory plus the trimmed app name and .apk, the same
		// path DownloadThread writes to; a null appname throws NullPointerException.
		File file = new File(CachePaths.getDownloadDir(ctx)
				+ appname.trim() + ".apk");
		if (file.exists())
			return true;
		else
			return false;
	}

	/**
	 * 从给定的起始下标开始循环查找数据集中可用的应用下标
	 * 
	 * @param ctx
	 *            Context上下文
	 * @param ja
	 *            接口返回的数据集
	 * @param startIndex
	 *            起始下标
	 * @return 下标值,未找到时为-1
	 */
	public static int findAdIndex(Context ctx, JSONArray ja, int startIndex) throws JSONException {
		
			
			// A startIndex past the length restarts at 0; a startIndex equal to the length also
			// behaves like 0, because every offset then wraps to i.
			int index = startIndex > ja.length() ? 0 : startIndex;
			for (int i = 0; i < ja.length(); i++) {
				
				// Wraps past the end so each entry is checked once: with 5 entries and index 3 the
				// offsets visited are 3, 4, 0, 1, 2.
				int offset = (index + i < ja.length()) ? index + i : (index + i)
						- ja.length();
			

				// Each entry must be a JSONObject with package_name; otherwise JSONException or
				// ClassCastException propagates to the caller.
				String pkg = ((JSONObject) ja.get(offset)).getString("package_name");
				long installtime = new Prefs(ctx, "qumibanneractan")
						.getLong("acts" + pkg + "acttime");
				
				boolean installed = AppUtils.isAppInstalled(ctx, pkg);
				
				

				// Only an entry whose stored value is exactly 1111111111L and whose package is not
				// installed qualifies; the first such offset in wrap-around order is returned.
				if (installtime == 1111111111L&&!installed) {
					
					
					return offset;
				}
			}
		
			// Returned when no entry qualifies, including for an empty array.
			return -1;
		
		
		
	}
	
	/**
	 * Caches the image at path in the image directory, named after the last URL segment minus its
	 * last four characters, so .../banner.png becomes banner. The first ad whose picture URL
	 * equals path is marked 0 after connecting, 1 while downloading and 2 when the file exists.
	 * index stays -1 when no ad matches, and then no state is changed.
	 */
	public static void preloadImage(Context context,String path) {
		InputStream is=null;
		HttpURLConnection conn=null;
		try {
			int index=-1;
			String dir="/qumi/";
				// The connection and stream are opened before the cache check, so a request is
				// made even when the file already exists.
				conn = (HttpURLConnection) new URL(path).openConnection();  
		          conn.setConnectTimeout(6000);  
		          conn.setDoInput(true);  
		          conn.connect();  
		            is = conn.getInputStream();
		          String[] sp=new URL(path).toString().split("/");
		          // A last segment shorter than four characters throws
		          // StringIndexOutOfBoundsException, which the outer catch turns into a log line.
		          String picName=sp[sp.length-1].substring(0, sp[sp.length-1].length()-4);
					// getContentLength returns -1 when the server sends no length, and that value
					// is stored unchanged.
					long contentLength = conn.getContentLength();
					for(int t=0;t<AdRepository.getInstance().getAds().size();t++){
						if(AdRepository.getInstance().getAds().get(t).getPictureUrl().equals(path)){
							AdRepository.getInstance().getAds().get(t).setContentLength(contentLength);
							AdRepository.getInstance().getAds().get(t).setState(0);//0未开始下载
							index=t;
							break;
						
						}
					}
		          String url=CachePaths.getImageDir(context)+picName;
		          File file = new File(url);
		          
		          boolean needsDownload=true;
		          if (file.exists()) {
		          FileInputStream fis=new FileInputStream(file);
	              fis.available();
	              fis.close();

					needsDownload=false;
					if(index>=0)AdRepository.getInstance().getAds().get(index).setState(2);//2已经下载完毕
	             }
					else {
						// Creates the cache directory so that createNewFile below can succeed.
						File file2 = new File(CachePaths.getImageDir(context));
				          file2.mkdirs();
					}
		          
                  
                  
		          if(needsDownload){
                  if(index>=0)AdRepository.getInstance().getAds().get(index).setState(1);//1正在下载
                  // The image is decoded and re-encoded as PNG at quality 100 rather than copied
                  // byte for byte, so the cached file is PNG whatever the source format; a stream
                  // that does not decode aborts with IOException before any file is created.
                  Bitmap pic = BitmapFactory.decodeStream(is);  
                  if(pic==null)throw new IOException("not an image: "+path);
                  file.createNewFile();

                  FileOutputStream fos = new FileOutputStream(file);
                  ByteArrayOutputStream baos = new ByteArrayOutputStream();
                  pic.compress(Bitmap.CompressFormat.PNG, 100, baos);
                  byte[] temp = baos.toByteArray();
                  ByteArrayInputStream bais = new ByteArrayInputStream(temp);
                  // The buffer holds the whole encoded image, so the loop normally writes it in
                  // one pass.
                  byte[] bt = new byte[bais.available()];
                  int i = -1;
                  while (((i = bais.read(bt)) != -1)) {
                       // 将位图保存到本地
                       fos.write(bt, 0, i);
                  }
                  bais.close();
                  fos.close();
                  
		          }

                  if(index>=0)AdRepository.getInstance().getAds().get(index).setState(2);//2已经下载完毕
				if(file.exists()){
					FileInputStream fis=new FileInputStream(file);
					BitmapFactory.decodeStream(fis);
					fis.close();
				}else{
					BitmapFactory.decodeStream(is);
				}
				
				conn.disconnect();
				is.close();
			
	} catch (Exception e) {
		// Any failure ends here with a fixed log line, and the ad's state may be left at 0 or 1.
		Log.i("qumi","qmmt1001");
	} finally {
		// Runs on every path, so on success the connection is disconnected a second time.
		if(conn!=null)conn.disconnect();
	}
	}
}
