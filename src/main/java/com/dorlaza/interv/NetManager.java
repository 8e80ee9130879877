/*
 * Tracks connectivity: a static NetworkType that a connectivity broadcast receiver can set back to
 * Mobile, and a check for an active connected network. The receiver and the constructor both store
 * a context in the shared static field that isNetworkConnected reads, so one of them must run
 * before that check.
 */
package com.dorlaza.interv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetManager {

	public static NetworkType state = NetworkType.Mobile;
	
	public static class NetStateReceive extends BroadcastReceiver{

		public NetStateReceive() {
		}

		/**
		 * Only ever sets state to Mobile, either when Wi-Fi is disabled or when the Wi-Fi
		 * connection reports no network id (-1).
		 */
		public void onReceive(Context context, Intent intent) {
			appContext = context;
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (!wifiManager.isWifiEnabled()) {
                    state = NetworkType.Mobile;
                }
                else if(-1 == wifiInfo.getNetworkId()) {
                    state = NetworkType.Mobile;
                }
            }
        }
    }

    static Context appContext;

	public NetManager(Context context){
		appContext = context.getApplicationContext();
	}

	/**
	 * True only when an active network exists and reports itself connected; no active network
	 * gives false.
	 */
	public static boolean isNetworkConnected() {
	        ConnectivityManager cm = (ConnectivityManager) appContext
		                        .getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		        if (networkInfo != null && networkInfo.isConnected()) {
		                return true;
		        }
		        return false;
	}
}
