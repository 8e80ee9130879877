/*
 * Carries one fetch result back to the loader. On success it parses the response into
 * AdRepository, notifies the loader's callback with null, stops the polling loop and preloads
 * pictures. On failure it only forwards the exception, so polling continues.
 */
package com.dorlaza.interv;

final class FetchCallback
  implements ResponseCallback
{
  final PollingTask parent;
  
  FetchCallback(PollingTask paramPollingTask)
  {
    parent = paramPollingTask;
  }
  
    public final void onFailure(Exception paramException)
    {
        if(parent.loader.callback!=null)
        {
          parent.loader.callback.onFailure(paramException);
        }
    }
  
    public final void onSuccess(String paramString)
    {
        AdJsonParser.parseAdResponse(paramString);
        if(parent.loader.callback!=null)
        {
          // null is passed instead of the response text, so the loader's callback learns only that
          // a fetch finished.
          parent.loader.callback.onSuccess(null);
        }
        parent.running = false;
        AdDisplayUtils.preloadPictures();
    }
}
