/*
 * Reports a click for the ad at OAD's static index, reading the ids from AdRepository when it
 * runs. A refill or index change after creation changes which ad is reported.
 */
package com.dorlaza.interv;

import com.talnolix.cp.Bota;
import com.talnolix.cp.HttpHelper;

final class CurrentClickReporter
  implements Runnable
{
  final OAD owner;
  
  CurrentClickReporter(OAD dialog)
  {
    owner = dialog;
  }
  
  public final void run()
  {
    HttpHelper.request("http://cut.adnetwork.example/api/sdk/intercut/stat/clicked?", Bota.getBaseParams() + "&" + "ad_id=" + AdRepository.getInstance().getAds().get(OAD.index).getAdId() + "&" + "track_id=" + AdRepository.getInstance().getAds().get(OAD.index).getTrackId() + "&" + "from=intercut&");
  }
}
