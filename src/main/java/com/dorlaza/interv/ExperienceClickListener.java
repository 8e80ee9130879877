/*
 * Click handler for the overlay's continue button. Depending on the current ad's click event, it
 * either starts an app download or reports the click and opens the ad's target URL in
 * QuMiActivity. It reads the ad at the static OAD.index, so it follows whichever ad the dialog
 * last selected.
 */
package com.dorlaza.interv;

import android.content.Intent;
import android.view.View;

import com.talnolix.cp.QuMiActivity;

final class ExperienceClickListener implements View.OnClickListener {

    final OAD dialog;

    ExperienceClickListener(OAD dialog){
        this.dialog = dialog;
    }


    public void onClick(View view)
    {
        // Click event 2 selects a direct download and passes the ad's id, name, package, URL and
        // track id.
        if (AdRepository.getInstance().getAds().get(OAD.index).getClickEvent() == 2){
           AppDownloader.startDownload(AdRepository.getInstance().getAds().get(OAD.index).getAdId(),
                    AdRepository.getInstance().getAds().get(OAD.index).getAppName(),
                    AdRepository.getInstance().getAds().get(OAD.index).getPackageName(),
                    AdRepository.getInstance().getAds().get(OAD.index).getTargetUrl(),
                    AdRepository.getInstance().getAds().get(OAD.index).getTrackId()
            );
        }
        else {
            new Thread(new CurrentClickReporter(dialog)).start();
            String url = AdRepository.getInstance().getAds().get(OAD.index).getTargetUrl();
            if (url != null) {
                Intent intent = new Intent(dialog.context, QuMiActivity.class);
                // The flag lets startActivity succeed when dialog.context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("includeUrl", url);
                dialog.context.startActivity(intent);
            }
        }

    }
}
