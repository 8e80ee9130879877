/*
 * Dialog button handler that just dismisses its dialog; the QMCPConnect passed in is stored but
 * onClick never reads it.
 */
package com.talnolix.cp;

import android.content.DialogInterface;

final class DismissNoListener implements DialogInterface.OnClickListener {
	final QMCPConnect connect;

	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
	}

	DismissNoListener(QMCPConnect qmcpconnect) {
		connect = qmcpconnect;
	}
}
