/*
 * Handles the portrait cancel button: it closes the dialog through QMCPConnect without calling the
 * exit listener.
 */
package com.talnolix.cp;

import android.view.View;

final class CancelButtonListener implements View.OnClickListener{
		final ExitAdDialog dialog;
		CancelButtonListener(ExitAdDialog adDialog){
			this.dialog = adDialog;
		}
		@Override
		public void onClick(View v) {
			QMCPConnect.canceldialog();
		}
	}
