/*
 * Handler created by ExitAdDialog. Its switch on msg.what has no cases, so every message reaches
 * only the base Handler.
 */
package com.talnolix.cp;

import android.os.Handler;
import android.os.Message;

final class DialogMessageHandler extends Handler{
		final ExitAdDialog dialog;
		DialogMessageHandler(ExitAdDialog adDialog){
			this.dialog = adDialog;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				
			}
		}
	}
