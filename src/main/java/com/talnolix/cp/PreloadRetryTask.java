/*
 * TimerTask run 1 s after a dialog finds no cached image; it asks AppUtils.preloadImage for the
 * current ad's URL, which may be null.
 */
package com.talnolix.cp;

import java.util.TimerTask;

final class PreloadRetryTask extends TimerTask {
		private final String url;
		final ExitAdDialog dialog;
		PreloadRetryTask(ExitAdDialog adDialog,String str){
			this.dialog = adDialog;
			url = str;
		}
		public void run() {
			AppUtils.preloadImage(dialog.context,url);
		}
	}
