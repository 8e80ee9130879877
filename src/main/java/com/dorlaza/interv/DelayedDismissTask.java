/*
 * Runnable that calls superDismiss on the owning dialog whenever it is run.
 */
package com.dorlaza.interv;

final class DelayedDismissTask
  implements Runnable
{
  final OAD owner;
  
  DelayedDismissTask(OAD paramOverlayAdDialog)
  {
    owner = paramOverlayAdDialog;
  }
  
  public final void run()
  {
    owner.superDismiss();
  }
}
