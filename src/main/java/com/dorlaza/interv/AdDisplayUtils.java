package com.dorlaza.interv;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talnolix.cp.Prefs;
import com.talnolix.cp.QMCPConnect;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class AdDisplayUtils
{
  public static Bitmap loadAssetBitmap(Context paramContext, String paramString)
  {
    AssetManager localAssetManager = paramContext.getAssets();
    Bitmap localBitmap = null;
    try
    {
      InputStream localInputStream = localAssetManager.open(paramString);
      localBitmap = BitmapFactory.decodeStream(localInputStream);
      localInputStream.close();
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    return localBitmap;
  }
  
  static void preloadPictures()
  {
    List<AdItem> localList = AdRepository.getInstance().getAds();
    int i = AdRepository.getInstance().getAds().size();
    if (i <= 0) {
      return;
    }
    // At most five ads are handled per call
    int j = i > 5 ? 5 : i;
    
    int k = 0;
    String str = new Prefs(QMCPConnect.ctx, "qcpdisptime").getString("laidis");
    for (int m = 0; m < i; m++) {
      if (localList.get(m).getAdId().equalsIgnoreCase(str)) {
        k = m;
      }
    }
    if (localList.size() == 0) {
      return;
    }
    for (int m = 0; m < j; m++)
    {
      k = AppIndexPicker.findUninstalledIndex(k);
      
      Cpmethod.runTask(localList.get(k));
    }
  }
}
