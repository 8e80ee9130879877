/*
 * Timer callback that, once OAD's 2-second delay ends, posts the close-button reveal to the
 * dialog's handler so the view change runs on that handler's thread.
 */
package com.dorlaza.interv;

import java.util.TimerTask;

final class DelayedShowTask extends TimerTask {
    final OAD dialog;

    DelayedShowTask(OAD dialog){
        this.dialog = dialog;
    }

    public void run() {
        dialog.handler.post(dialog.showCloseButtonRunnable);
    }
}
