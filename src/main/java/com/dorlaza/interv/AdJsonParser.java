/*
 * Parses a full ad response into AdRepository and returns its state string, or "error" when the
 * JSON is malformed or lacks state or data. Unlike AdListLoader.parseAndStore, it clears the
 * repository only when the data array is non-empty, so an empty list keeps the previous ads.
 * FetchCallback calls it with each raw response.
 */
package com.dorlaza.interv;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdJsonParser
{
  public static Object parseAdResponse(String paramString)
  {
    try
    {
      JSONObject localJSONObject = new JSONObject(paramString);
      
      String str1 = localJSONObject.getString("state");
      JSONArray localJSONArray = localJSONObject.getJSONArray("data");
      
      int i = localJSONArray.length();
      if (i > 0) {
        AdRepository.getInstance().clear();
      }
      for (int j = 0; j < i; j++)
      {
        JSONObject localJSONObject1 = localJSONArray.getJSONObject(j);
        if (localJSONObject1 != null)
        {
          AdItem localAdItem = new AdItem();
          
          // Missing fields become empty strings rather than null, so later string comparisons on
          // these values see "" instead.
          localAdItem.setAdId(localJSONObject1.has("ad_id") ? localJSONObject1.getString("ad_id") : "");
          localAdItem.setAppName(localJSONObject1.has("app_name") ? localJSONObject1.getString("app_name") : "");
          localAdItem.setPackageName(localJSONObject1.has("package_name") ? localJSONObject1.getString("package_name") : "");
          localAdItem.setTrackId(localJSONObject1.has("track_id") ? localJSONObject1.getString("track_id") : "");
          localAdItem.setTargetUrl(localJSONObject1.has("target_url") ? localJSONObject1.getString("target_url") : "");
          localAdItem.setPictureUrl(localJSONObject1.has("picture_url") ? localJSONObject1.getString("picture_url") : "");
          // The install status reflects the packages installed at the moment of parsing.
          if (!Cpmethod.isPackageInstalled(localAdItem.getPackageName())) {
            localAdItem.setInstallStatus(InstallStatus.noInstall);
          } else {
            localAdItem.setInstallStatus(InstallStatus.Install);
          }
          // getInt throws JSONException on a non-numeric value, which ends the loop and keeps only
          // the items added so far.
          localAdItem.setClickEvent(localJSONObject1.has("click_event") ? localJSONObject1.getInt("click_event") : 0);
          
          AdRepository.getInstance().addAd(localAdItem);
        }
      }
      return str1 != null ? str1 : "error";
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    return "error";
  }
}
