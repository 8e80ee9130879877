/*
 * Helpers for ad images: one decodes a bitmap from the app's assets, the other starts picture work
 * for up to five ads, beginning after the ad last displayed. The starting point is the ad whose id
 * matches the one stored under laidis in preferences. AppIndexPicker then picks each next index,
 * and Cpmethod.runTask handles each chosen ad.
 */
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
  /**
   * Returns null when the asset cannot be opened; the IOException is printed, not thrown.
   */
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
    List<AdItem> ads = AdRepository.getInstance().getAds();
    int count = AdRepository.getInstance().getAds().size();
    if (count <= 0) {
      return;
    }
    // At most five ads are handled per call
    int preloads = count > 5 ? 5 : count;
    
    int index = 0;
    String lastDisplayedId = new Prefs(QMCPConnect.ctx, "qcpdisptime").getString("laidis");
    // If several ads match, the last match wins; if none match, index stays 0.
    for (int m = 0; m < count; m++) {
      if (ads.get(m).getAdId().equalsIgnoreCase(lastDisplayedId)) {
        index = m;
      }
    }
    if (ads.size() == 0) {
      return;
    }
    for (int m = 0; m < preloads; m++)
    {
      // Each pass gives the previous pick back to findUninstalledIndex, so up to five picks chain
      // on from the last displayed ad.
      index = AppIndexPicker.findUninstalledIndex(index);
      
      Cpmethod.runTask(ads.get(index));
    }
  }
}
