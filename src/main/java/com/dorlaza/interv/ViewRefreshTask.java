package com.dorlaza.interv;

final class ViewRefreshTask
  implements Runnable
{
  final OAD owner;
  
  ViewRefreshTask(OAD paramOverlayAdDialog)
  {
    owner = paramOverlayAdDialog;
  }
  
  public final void run()
  {
    owner.superDismiss();
  }
}
