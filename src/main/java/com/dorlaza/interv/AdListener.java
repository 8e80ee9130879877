/*
 * Empty interface that declares no methods.
 */
package com.dorlaza.interv;

public abstract interface AdListener
{
}
