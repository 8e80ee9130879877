package com.dorlaza.interv;

import com.talnolix.cp.Bota;
import com.talnolix.cp.HttpHelper;

final class DisplayReporter
  implements Runnable
{
  private final String adId;
  private final String trackId;
  
  DisplayReporter(String paramString1, String paramString2)
  {
    adId = paramString1;
    trackId = paramString2;
  }
  
  public final void run()
  {
    HttpHelper.request("http://cut.adnetwork.example/api/sdk/intercut/stat/displayed?", Bota.getBaseParams() + "&" + "ad_id=" + adId + "&" + "track_id=" + trackId + "&" + "from=intercut&");
    
    AdDisplayUtils.preloadPictures();
  }
}
