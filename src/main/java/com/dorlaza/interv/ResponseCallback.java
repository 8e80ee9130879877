/*
 * Fetch outcome: onSuccess may receive null; onFailure receives the thrown exception.
 */
package com.dorlaza.interv;

public abstract interface ResponseCallback
{
  public abstract void onSuccess(String paramString);
  
  public abstract void onFailure(Exception paramException);
}
