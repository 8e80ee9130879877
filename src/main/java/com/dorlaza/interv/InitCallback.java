/*
 * Callback given by InterstitialManager.start: a success marks AdRepository as loaded, and a
 * failure is ignored, leaving the flag unchanged.
 */
package com.dorlaza.interv;

final class InitCallback
  implements ResponseCallback
{
  final InterstitialManager manager;
  
  InitCallback(InterstitialManager paramInterstitialManager)
  {
    manager = paramInterstitialManager;
  }
  
  public final void onSuccess(String paramString)
  {
    AdRepository.getInstance().setLoaded(Boolean.valueOf(true));
  }
  
  public final void onFailure(Exception paramException) {}
}
