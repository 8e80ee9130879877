/*
 * Handles a click on the interstitial dialog, where a stored server flag decides whether the click
 * opens the experience overlay or dismisses the dialog.
 */
package com.dorlaza.interv;

import android.view.View;

import com.talnolix.cp.Prefs;
import com.talnolix.cp.QMCPConnect;

final class AdClickListener
  implements View.OnClickListener
{
  final OAD owner;
  
  AdClickListener(OAD dialog)
  {
    owner = dialog;
  }
  
    public final void onClick(View view)
    {
        // The flag is the whethertrue value AdFetchTask saved from the last successful fetch; any
        // value other than 1 dismisses.
        if(new Prefs(QMCPConnect.ctx, "qupoptu").getInt("whethertrue") == 1)
        {
            if(owner.rootLayout.getChildCount()==1)
            {
                owner.showExperienceOverlay(owner.imageWidth,owner.imageHeight);
            }
        }
        else
        {
            owner.dismiss();
        }
    }
}
