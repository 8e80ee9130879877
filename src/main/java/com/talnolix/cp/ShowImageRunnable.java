/*
 * Runnable held by ExitAdDialog as showImageTask; when run, it makes the dialog's adImageView
 * visible and skips the call if that view is null.
 */
package com.talnolix.cp;

import android.view.View;

final class ShowImageRunnable implements Runnable{
		final ExitAdDialog dialog;
		ShowImageRunnable(ExitAdDialog adDialog){
			this.dialog = adDialog;
		}
		public void run() {
			if (dialog.adImageView != null) {
				dialog.adImageView.setVisibility(View.VISIBLE);
			}
		}
	}
