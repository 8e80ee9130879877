/*
 * Runnable that makes the dialog's close button visible, and does nothing while the button is
 * still null.
 */
package com.dorlaza.interv;

import android.view.View;

final class ShowCloseButtonTask
  implements Runnable
{
  final OAD owner;
  
  ShowCloseButtonTask(OAD paramOverlayAdDialog)
  {
    owner = paramOverlayAdDialog;
  }
  
  public final void run()
  {
    if (owner.closeButton != null) {
      owner.closeButton.setVisibility(View.VISIBLE);
    }
  }
}
