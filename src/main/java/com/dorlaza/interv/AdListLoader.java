/*
 * Starts background polling for the ad list and holds the caller's callback, which FetchCallback
 * forwards results to. It also holds the parser that AdFetchTask uses to rebuild AdRepository from
 * a data array. load stores the callback before submitting the PollingTask, so the field is set
 * before any fetch can finish.
 */
package com.dorlaza.interv;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdListLoader
{
    private String openTag = "IntCpOpen";
  ResponseCallback callback;
  
  public final void load(ResponseCallback paramResponseCallback)
  {
    callback = paramResponseCallback;
    // Once the shared executor is shut down, nothing is submitted, although the callback is still
    // stored.
    if (!Cpmethod.getExecutor().isShutdown()) {
      Cpmethod.getExecutor().execute(new PollingTask(this));
    }
  }
  
  public static void parseAndStore(JSONArray paramJSONArray)
  {
    try
    {
      // The repository is cleared even for an empty array, unlike AdJsonParser, so an empty server
      // list empties it.
      AdRepository.getInstance().clear();
      for (int i = 0; i < paramJSONArray.length(); i++)
      {
        JSONObject localJSONObject = paramJSONArray.getJSONObject(i);
        if (localJSONObject != null)
        {
          AdItem localAdItem = new AdItem();
          localAdItem.setAdId(localJSONObject.has("ad_id") ? localJSONObject.getString("ad_id") : "");
          localAdItem.setAppName(localJSONObject.has("app_name") ? localJSONObject.getString("app_name") : "");
          localAdItem.setPackageName(localJSONObject.has("package_name") ? localJSONObject.getString("package_name") : "");
          localAdItem.setTrackId(localJSONObject.has("track_id") ? localJSONObject.getString("track_id") : "");
          localAdItem.setTargetUrl(localJSONObject.has("target_url") ? localJSONObject.getString("target_url") : "");
          localAdItem.setPictureUrl(localJSONObject.has("picture_url") ? localJSONObject.getString("picture_url") : "");
          if (!Cpmethod.isPackageInstalled(localAdItem.getPackageName())) {
            localAdItem.setInstallStatus(InstallStatus.noInstall);
          } else {
            localAdItem.setInstallStatus(InstallStatus.Install);
          }
          // A JSONException on any entry stops the loop, and entries added before it stay in the
          // repository.
          localAdItem.setClickEvent(localJSONObject.has("click_event") ? localJSONObject.getInt("click_event") : 0);
          AdRepository.getInstance().addAd(localAdItem);
        }
      }
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
  }
}
