package com.dorlaza.interv;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.DialogInterface;
import android.view.animation.DecelerateInterpolator;

import com.dgcp.util.ScreenUtils;

final class DialogShowListener
  implements DialogInterface.OnShowListener
{
  final OAD owner;
  
  DialogShowListener(OAD paramOverlayAdDialog)
  {
    owner = paramOverlayAdDialog;
  }
  
  public final void onShow(DialogInterface paramDialogInterface)
  {
      owner.enableSlideOut();
      // Slides in from the left while growing from 30% to full size
      ObjectAnimator localObjectAnimator;
      if(ScreenUtils.getScreenHeight(owner.context) < ScreenUtils.getScreenWidth(owner.context))
      {
          PropertyValuesHolder localPropertyValuesHolder1 = PropertyValuesHolder.ofFloat("translationX", new float[] {
              -ScreenUtils.getScreenWidth(owner.context) / 2, 0.0F
          });
          PropertyValuesHolder localPropertyValuesHolder2 = PropertyValuesHolder.ofFloat("scaleX", new float[] {
              0.3F, 1.0F
          });
          PropertyValuesHolder localPropertyValuesHolder3 = PropertyValuesHolder.ofFloat("scaleY", new float[] {
              0.3F, 1.0F
          });
          localObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(owner.slideLayer, new PropertyValuesHolder[] {
              localPropertyValuesHolder1, localPropertyValuesHolder2, localPropertyValuesHolder3
          });
      } else
      {
          PropertyValuesHolder localPropertyValuesHolder4 = PropertyValuesHolder.ofFloat("translationX", new float[] {
              -720F, 0.0F
          });
          PropertyValuesHolder localPropertyValuesHolder5 = PropertyValuesHolder.ofFloat("scaleX", new float[] {
              0.3F, 1.0F
          });
          PropertyValuesHolder localPropertyValuesHolder6 = PropertyValuesHolder.ofFloat("scaleY", new float[] {
              0.3F, 1.0F
          });
          localObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(owner.slideLayer, new PropertyValuesHolder[] {
              localPropertyValuesHolder4, localPropertyValuesHolder5, localPropertyValuesHolder6
          });
      }
      localObjectAnimator.setDuration(500L).setInterpolator(new DecelerateInterpolator());
      localObjectAnimator.start();
  }
}
