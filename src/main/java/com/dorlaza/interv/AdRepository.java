/*
 * Process-wide singleton that holds the current ad list and a loaded flag. Parsers clear and
 * refill it, while dialogs, reporters and download tasks read items by index.
 */
package com.dorlaza.interv;

import java.util.ArrayList;
import java.util.List;

public final class AdRepository
{
  private static AdRepository instance = null;
  private ArrayList<AdItem> ads = new ArrayList<AdItem>();
  private Boolean loaded = Boolean.valueOf(false);
  
  public final Boolean isLoaded()
  {
    return loaded;
  }
  
  protected final void setLoaded(Boolean paramBoolean)
  {
    loaded = paramBoolean;
  }
  
  private AdRepository()
  {
    loaded = Boolean.valueOf(false);
  }
  
  /**
   * Synchronized so that concurrent first calls still create a single instance.
   */
  public static synchronized AdRepository getInstance()
  {
    if (instance == null) {
      instance = new AdRepository();
    }
    return instance;
  }
  
  /**
   * Also resets loaded, which stays false until InitCallback sets it after the next successful
   * fetch.
   */
  protected final void clear()
  {
    ads.clear();
    loaded = Boolean.valueOf(false);
  }
  
  /**
   * Returns the live list, not a copy, so callers see later clear and add calls.
   */
  public final List<AdItem> getAds()
  {
    return ads;
  }
  
  protected final void addAd(AdItem paramAdItem)
  {
    ads.add(paramAdItem);
  }
}
