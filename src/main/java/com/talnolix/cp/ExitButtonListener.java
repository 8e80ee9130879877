/*
 * Handles the portrait confirm button: it closes the dialog through QMCPConnect first, then calls
 * the QMExitListener passed to the dialog.
 */
package com.talnolix.cp;

import android.view.View;

final class ExitButtonListener implements View.OnClickListener{
		private final QMExitListener exitListener;
		final ExitAdDialog dialog;
		ExitButtonListener(ExitAdDialog adDialog,QMExitListener listener){
			this.dialog = adDialog;
			this.exitListener = listener;
		}
		@Override
		public void onClick(View v) {
			QMCPConnect.canceldialog();
			exitListener.onExit();
		}
	}
