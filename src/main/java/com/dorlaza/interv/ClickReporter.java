/*
 * Reports an ad click to the ad server with the shared base parameters plus the given ad and track
 * ids; AppDownloader starts it on a new thread for every click.
 */
package com.dorlaza.interv;

import com.talnolix.cp.Bota;
import com.talnolix.cp.HttpHelper;

final class ClickReporter
  implements Runnable
{
  private final String adId;
  private final String trackId;
  
  ClickReporter(String adId, String trackId)
  {
    this.adId = adId;
    this.trackId = trackId;
  }
  
  public final void run()
  {
    HttpHelper.request("http://cut.adnetwork.example/api/sdk/intercut/stat/clicked?", Bota.getBaseParams() + "&" + "ad_id=" + adId + "&" + "track_id=" + trackId + "&" + "from=intercut&");
  }
}
