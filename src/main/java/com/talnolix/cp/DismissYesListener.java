/*
 * Button handler that closes the dialog it belongs to and nothing else; the kept QMCPConnect is
 * not read by onClick.
 */
package com.talnolix.cp;

import android.content.DialogInterface;

final class DismissYesListener implements DialogInterface.OnClickListener {
	final QMCPConnect connect;

	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
	}

	DismissYesListener(QMCPConnect qmcpconnect) {
		connect = qmcpconnect;
	}
}
