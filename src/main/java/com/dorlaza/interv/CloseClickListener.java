/*
 * Close-button handler that removes whichever overlay views exist from the dialog's root layout
 * and then asks the connector to cancel the dialog.
 */
package com.dorlaza.interv;

import android.view.View;

import com.talnolix.cp.QMCPConnect;

final class CloseClickListener implements View.OnClickListener {

    final OAD dialog;

    CloseClickListener(OAD dialog){
        this.dialog = dialog;
    }

    public void onClick(View view) {
        if (dialog.contentMask != null) {
            dialog.rootLayout.removeView(dialog.contentMask);
        }
        if (dialog.maskView != null) {
            dialog.rootLayout.removeView(dialog.maskView);
        }
        QMCPConnect.canceldialog();
    }
}
