/*
 * Mutable holder for one ad as parsed from the server: ids, app and package names, target and
 * picture URLs, click event and install status, plus start time, state and content length. Its
 * protected setters are reachable only from this package, while the picture, click event, state
 * and timing setters are public.
 */
package com.dorlaza.interv;

public final class AdItem
{
  private String adId;
  private String appName;
    private String packageName;
    private String trackId;
    private InstallStatus installStatus;
    private String targetUrl;
  private String pictureUrl;
    /**
     * 0 when the server sends no click_event.
     */
    private int clickEvent;
    private long startTime;
    /**
     * ImageDownloadTask sets state to 0 when it finds the item, 1 while the picture downloads, and
     * 2 once the cached file exists or was saved.
     */
    private int state;
    private long contentLength;
    
  public final int getClickEvent()
  {
    return clickEvent;
  }
  
  public final void setClickEvent(int paramInt)
  {
    clickEvent = paramInt;
  }
  
  public final String getPictureUrl()
  {
    return pictureUrl;
  }
  
  public final void setPictureUrl(String paramString)
  {
    pictureUrl = paramString;
  }
  
  protected final void setInstallStatus(InstallStatus paramInstallStatus)
  {
    installStatus = paramInstallStatus;
  }
  
  protected final String getTrackId()
  {
    return trackId;
  }
  
  protected final void setTrackId(String paramString)
  {
    trackId = paramString;
  }
  
  protected final void setTargetUrl(String paramString)
  {
    targetUrl = paramString;
  }
  
  protected final String getTargetUrl()
  {
    return targetUrl;
  }
  
  public final String getAdId()
  {
    return adId;
  }
  
  public final String getAppName()
  {
    return appName;
  }
  
  public final String getPackageName()
  {
    return packageName;
  }
  
  protected final void setAdId(String paramString)
  {
    adId = paramString;
  }
  
  protected final void setAppName(String paramString)
  {
    appName = paramString;
  }
  
  protected final void setPackageName(String paramString)
  {
    packageName = paramString;
  }
  
  public final void setStartTime(long paramLong)
  {
    startTime = paramLong;
  }
  
  public final int getState()
  {
    return state;
  }
  
  public final void setState(int paramInt)
  {
    state = paramInt;
  }
  
  public final void setContentLength(long paramLong)
  {
    contentLength = paramLong;
  }
}
