/*
 * Three connection categories: Mobile, WIFI and NOWAY.
 */
package com.dorlaza.interv;

public enum NetworkType
{
  Mobile,  WIFI,  NOWAY;
}
