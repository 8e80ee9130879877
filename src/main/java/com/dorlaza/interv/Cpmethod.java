/*
 * Static helpers for the ad dialog: a lazily created cached thread pool, an installed-package
 * check, a blocking HTTP image download, saving a bitmap into the image cache directory, and
 * starting a package-action report on its own thread. An instance must be constructed first,
 * because isPackageInstalled and saveBitmap read the application context that the constructor
 * stores in a static field.
 */
package com.dorlaza.interv;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Looper;

import com.dgcp.util.CachePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Cpmethod {
	
	private static ExecutorService executor = null;
	private static Context appContext;
	
	/**
	 * Keeps the application context rather than the passed one, so the static field does not hold
	 * on to an activity.
	 */
	public Cpmethod(Context context){
		appContext = context.getApplicationContext();		
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one pool.
	 */
	public static synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor =  Executors.newCachedThreadPool();
		}
		return executor;
	}
		
	/**
	 * Returns true exactly when the package manager finds the package; NameNotFoundException means
	 * not installed.
	 */
	public static boolean isPackageInstalled(String pack) {
		boolean ret = false;
        PackageInfo info;
        try{
                info = appContext.getPackageManager().getPackageInfo(pack, 0);
        }catch(PackageManager.NameNotFoundException e){
                info = null;
        }
        if(info == null){
                ret = false;
        }else{
                ret = true;
        }

        return ret;
	}
	
	
    public static void runTask(AdItem item){

        try {
            // Before Jelly Bean the calling thread is given a looper for the task; failures, such
            // as the thread already having one, are swallowed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                Looper.prepare();
            }
        } catch (Exception e) {

        }

        new ImageDownloadTask().execute(new AdItem[] {item});
    }
    
    /**
     * Sends a blocking GET and decodes the response body straight from its stream; any error,
     * network or decoding, is logged and gives null.
     */
    public static Bitmap downloadBitmap(String url) {
        final HttpGet getRequest = new HttpGet(url);

        HttpClient client = new DefaultHttpClient();

        try {
            HttpResponse response = client.execute(getRequest);
            final HttpEntity entity = response.getEntity();
            return BitmapFactory.decodeStream(entity.getContent());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static boolean saveBitmap(Bitmap bitmap,String filename)
    {
        try {
            String[] str = filename.split("/");
            // Takes the URL's last path segment and drops its last four characters, e.g.
            // a/b/pic.png gives pic; a segment shorter than four characters throws, and the method
            // returns false.
            String fileName = str[str.length-1].substring(0,str[str.length-1].length()-4);//获取文件名
            String tmpName = CachePaths.getImageDir(appContext)+fileName+".tmp";
            if(null == tmpName){
                return false;
            }

            // The JPEG is written to a .tmp file and renamed afterwards, so the final name, the
            // same one OAD.loadAd looks for, appears only after the write.
            FileOutputStream fos = new FileOutputStream(tmpName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            File file = new File(tmpName);
            if(file.exists()){
                // The final name is the temp path without its ".tmp".
                File newFile = new File(tmpName.substring(0, tmpName.length() - 4));
                file.renameTo(newFile);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Despite the name, this only starts a PackageActionReporter on a new thread and returns at
     * once.
     */
    public static void downloadAsync(String action, String packageName){
    	Thread t = new Thread(new PackageActionReporter(action,packageName));
    	t.start();    	
    } 
}
