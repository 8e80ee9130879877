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
    AdItem[] arrayOfAdItem = (AdItem[])paramVarArgs;
    int i = 0;
    String str1 = CachePaths.getImageDir(QMCPConnect.ctx);
    
    // Cache file name: last path segment of the picture URL without its extension
    String[] arrayOfString = arrayOfAdItem[0].getPictureUrl().split("/");
    File localFile = new File(str1 + arrayOfString[(arrayOfString.length - 1)].substring(0, arrayOfString[(arrayOfString.length - 1)].length() - 4));
    for (int j = 0; j < AdRepository.getInstance().getAds().size(); j++) {
      if (AdRepository.getInstance().getAds().get(j).getPictureUrl().equals(arrayOfAdItem[0].getPictureUrl()))
      {
        AdRepository.getInstance().getAds().get(j).setState(0);
        
        i = j;
        break;
      }
    }
    if (localFile.exists())
    {
      AdRepository.getInstance().getAds().get(i).setState(2);
    }
    else
    {
      File localFile2 = new File(localFile.getAbsolutePath() + ".tmp");
      if ((localFile2.exists()) && (AdRepository.getInstance().getAds().get(i).getState() == 0)) {
        localFile2.delete();
      }
      AdRepository.getInstance().getAds().get(i).setState(1);
      Bitmap localBitmap = Cpmethod.downloadBitmap(arrayOfAdItem[0].getPictureUrl());
      if (Cpmethod.saveBitmap(localBitmap, arrayOfAdItem[0].getPictureUrl())) {
        AdRepository.getInstance().getAds().get(i).setState(2);
      }
    }
    return "get bitmap";
  }
}
