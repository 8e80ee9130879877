package com.dorlaza.interv;

import android.view.View;

final class ViewVisibilityTask
  implements Runnable
{
  final OAD owner;
  
  ViewVisibilityTask(OAD paramOverlayAdDialog)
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
