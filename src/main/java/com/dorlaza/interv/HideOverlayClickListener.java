/*
 * Tap handler on the dim mask that removes both overlay views but leaves the dialog open, unlike
 * CloseClickListener, which also cancels it.
 */
package com.dorlaza.interv;

import android.view.View;

final class HideOverlayClickListener implements View.OnClickListener {

    final OAD dialog;

    HideOverlayClickListener(OAD dialog){
        this.dialog = dialog;
    }

    public void onClick(View view)
    {
        dialog.rootLayout.removeView(dialog.contentMask);
        dialog.rootLayout.removeView(dialog.maskView);
    }
}
