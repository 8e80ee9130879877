/*
 * Sends a package change report to a separate stats endpoint with the base parameters, the given
 * action and the package name appended as given.
 */
package com.dorlaza.interv;

import com.talnolix.cp.Bota;
import com.talnolix.cp.HttpHelper;

final class PackageActionReporter
  implements Runnable
{
  private final String action;
  private final String packageName;
  
  PackageActionReporter(String action, String packageName)
  {
    this.action = action;
    this.packageName = packageName;
  }
  
  public final void run()
  {
    HttpHelper.request("http://wx.mob.adnetwork.example/index.php/api/sdk/clickedandroid/pakagemodify?", Bota.getBaseParams() + "&action=" + action + "&packagename=" + packageName);
  }
}
