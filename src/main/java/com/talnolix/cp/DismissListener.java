/*
 * Dialog button handler that only dismisses the dialog; onClick never reads the stored QMCPConnect
 * reference.
 */
package com.talnolix.cp;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
	final QMCPConnect connect;

	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
	}

	DismissListener(QMCPConnect qmcpconnect) {
		connect = qmcpconnect;
	}
}
