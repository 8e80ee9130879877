/*
 * Background task that makes sure one ad's picture is in the image cache. It records progress in
 * the matching repository item's state: 0 when the item is found, 1 while downloading, and 2 once
 * the cached file exists or the save succeeds.
 */
package com.dorlaza.interv;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dgcp.util.CachePaths;
import com.talnolix.cp.QMCPConnect;

import java.io.File;

public final class ImageDownloadTask
  extends AsyncTask
{
  protected final Object doInBackground(Object... paramVarArgs)
  {
    // Only the first argument is used.
    AdItem[] items = (AdItem[])paramVarArgs;
    int index = 0;
    String imageDir = CachePaths.getImageDir(QMCPConnect.ctx);
    
    // Cache file name: last path segment of the picture URL without its extension
    String[] segments = items[0].getPictureUrl().split("/");
    // The last four characters are cut, so for .../ad/banner.jpg the segment banner.jpg becomes
    // the cache file banner.
    File cacheFile = new File(imageDir + segments[(segments.length - 1)].substring(0, segments[(segments.length - 1)].length() - 4));
    for (int j = 0; j < AdRepository.getInstance().getAds().size(); j++) {
      if (AdRepository.getInstance().getAds().get(j).getPictureUrl().equals(items[0].getPictureUrl()))
      {
        AdRepository.getInstance().getAds().get(j).setState(0);
        
        index = j;
        break;
      }
    }
    if (cacheFile.exists())
    {
      AdRepository.getInstance().getAds().get(index).setState(2);
    }
    else
    {
      // A leftover .tmp file next to the cache file is removed before downloading again.
      File tmpFile = new File(cacheFile.getAbsolutePath() + ".tmp");
      if ((tmpFile.exists()) && (AdRepository.getInstance().getAds().get(index).getState() == 0)) {
        tmpFile.delete();
      }
      AdRepository.getInstance().getAds().get(index).setState(1);
      Bitmap bitmap = Cpmethod.downloadBitmap(items[0].getPictureUrl());
      // If saving fails, the state stays 1.
      if (Cpmethod.saveBitmap(bitmap, items[0].getPictureUrl())) {
        AdRepository.getInstance().getAds().get(index).setState(2);
      }
    }
    return "get bitmap";
  }
}
