/*
 * Routes messages to the dialog: what 1 passes the Float ratio in obj to adjustWindowSize, and
 * what 2 shows the overlay at arg1 by arg2; other codes are ignored.
 */
package com.dorlaza.interv;

import android.os.Handler;
import android.os.Message;

final class AdViewHandler extends Handler

{
  final OAD owner;
  
  AdViewHandler(OAD dialog)
  {
    owner = dialog;
  }

  public final void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    switch (paramMessage.what)
    {
    case 1 :
    	owner.adjustWindowSize((Float)paramMessage.obj);
      break;
    case 2:
      owner.showExperienceOverlay(paramMessage.arg1, paramMessage.arg2);
      break;
    }
  }



}
