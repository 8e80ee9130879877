/*
 * Picks the next ad after a given position whose package is not installed on the device, by asking
 * the package manager through the connector's shared context.
 */
package com.dorlaza.interv;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talnolix.cp.QMCPConnect;

import java.util.List;

public final class AppIndexPicker {

    static int findUninstalledIndex(int currentIndex){

        List<AdItem> ads = AdRepository.getInstance().getAds();
        int count = AdRepository.getInstance().getAds().size();

        for(int i = 0; i<count;i++){
            // Wraps around the list: with 5 ads and currentIndex 3, the probe order is 4, 0, 1, 2,
            // 3.
            int index = currentIndex + i + 1;
            if(index >= count) index -= count;

            String packageName = ads.get(index).getPackageName();

            PackageInfo packageInfo;
            try {
                packageInfo = QMCPConnect.ctx.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
            }

            if(packageInfo != null) continue;

            return index;
        }

        // When every package is installed, or the list is empty, the result is currentIndex+1,
        // which may equal the list size.
        return currentIndex+1;
    }
}
