/*
 * Whether an ad's package was found installed when the ad list was parsed.
 */
package com.dorlaza.interv;

public enum InstallStatus
{
  noInstall,  Install;
}
