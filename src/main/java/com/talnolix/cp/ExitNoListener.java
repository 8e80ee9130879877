/*
 * Dialog button handler that dismisses the dialog and then calls onExit on the given
 * QMExitListener, so the exit callback runs after the dialog closes.
 */
package com.talnolix.cp;

import android.content.DialogInterface;

final class ExitNoListener implements DialogInterface.OnClickListener {
	final QMCPConnect connect;

	private final QMExitListener exitListener;

	ExitNoListener(QMCPConnect qmcpconnect, QMExitListener qmexitlistener) {
		connect = qmcpconnect;
		exitListener = qmexitlistener;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
		exitListener.onExit();
	}
}
