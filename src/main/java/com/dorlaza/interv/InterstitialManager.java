/*
 * Singleton entry point. The first getInstance call keeps its context, builds Cpmethod and
 * NetManager with it and resets the loaded flag; later calls ignore their context. start begins ad
 * polling with an InitCallback that marks the repository loaded.
 */
package com.dorlaza.interv;

import android.content.Context;

public final class InterstitialManager
{
  private static InterstitialManager instance = null;
  Context context;
  
  private InterstitialManager(Context paramContext)
  {
    context = paramContext;
    
    new Cpmethod(paramContext);
    new NetManager(paramContext);
    
    AdRepository.getInstance().setLoaded(Boolean.valueOf(false));
  }
  
  public static synchronized InterstitialManager getInstance(Context paramContext)
  {
    if (instance == null) {
      instance = new InterstitialManager(paramContext);
    }
    return instance;
  }
  
  public final void start()
  {
    new AdListLoader().load(new InitCallback(this));
  }
}
