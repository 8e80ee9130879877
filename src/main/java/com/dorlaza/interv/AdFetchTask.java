/*
 * Runnable that fetches the ad list from the server once. On a success state it rebuilds
 * AdRepository and caches the data array and the whethertrue flag in preferences. onSuccess
 * receives the raw response even when it is null, its state is not success, or its JSON fails to
 * parse. onFailure is used only for an exception thrown outside the JSON handling, including one
 * thrown by callback.onSuccess itself. PollingTask submits it to the shared executor with a
 * FetchCallback.
 */
package com.dorlaza.interv;

import com.talnolix.cp.Bota;
import com.talnolix.cp.HttpHelper;
import com.talnolix.cp.Prefs;
import com.talnolix.cp.QMCPConnect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AdFetchTask
  implements Runnable
{
  private final ResponseCallback callback;
  final AdListLoader loader;
  
  AdFetchTask(AdListLoader paramAdListLoader, ResponseCallback paramResponseCallback)
  {
    loader = paramAdListLoader;
    callback = paramResponseCallback;
  }
  
    public final void run()
    {
        try
        {
            String response = HttpHelper.request("http://cut.adnetwork.example/api/sdk/intercut/get?", Bota.getBaseParams() + "&" + "from=intercut&");
            if(response!=null)
            {
                try
                {
                    JSONObject localJSONObject = new JSONObject(response);
                    if(localJSONObject.getString("state").equalsIgnoreCase("success"))
                    {
                        // The data field is read as a string and parsed again into an array.
                        JSONArray localJSONArray = new JSONArray(localJSONObject.getString("data"));
                        AdListLoader.parseAndStore(localJSONArray);
                        Prefs localPrefs = new Prefs(QMCPConnect.ctx, "qupoptu");
                        // AdClickListener reads this flag to choose between overlay and dismiss.
                        // getInt throws if the field is missing, which skips the caching below
                        // even though the repository was already refilled.
                        localPrefs.putInt("whethertrue", localJSONObject.getInt("whethertrue"));
                        localPrefs.getInt("previous");
                        localPrefs = new Prefs(QMCPConnect.ctx, "qupoptuarray");
                        // The raw array is kept as text under previousarr.
                        localPrefs.putString("previousarr", localJSONArray.toString());
                        localPrefs = new Prefs(QMCPConnect.ctx, "qupoptu");
                        localPrefs.getInt("previous");
                    }
                }
                catch(JSONException localJSONException)
                {
                    localJSONException.printStackTrace();
                }
            }
            if(callback!=null)
            {
                callback.onSuccess(response);
            }
        }
        catch(Exception localException)
        {
            if(callback!=null)
            {
                callback.onFailure(localException);
            }
        }
    }
}
