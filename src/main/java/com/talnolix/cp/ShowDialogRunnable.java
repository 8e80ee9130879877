/*
 * Shows the static QMCPConnect.mDia dialog when it has been set; otherwise does nothing.
 */
package com.talnolix.cp;

final class ShowDialogRunnable implements Runnable {
	public final void run() {
		if (QMCPConnect.mDia!=null) {
			QMCPConnect.mDia.show();
			return;
		}
	}
}
