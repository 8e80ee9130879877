/*
 * Handles the landscape cancel text: it closes the dialog through QMCPConnect and never calls the
 * exit listener.
 */
package com.talnolix.cp;

import android.view.View;

final class CancelTextListener implements View.OnClickListener{
		final ExitAdDialog dialog;
		CancelTextListener(ExitAdDialog adDialog){
			this.dialog = adDialog;
		}
		@Override
		public void onClick(View v) {
			QMCPConnect.canceldialog();
		}
	}
