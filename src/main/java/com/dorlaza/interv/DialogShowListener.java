/*
 * Animates the dialog's content once the dialog is shown. After enableSlideOut is called on the
 * dialog, the slide layer moves in from the left while scaling from 30% to full size. The
 * animation lasts 500 ms with a decelerating curve. Only the starting x offset depends on the
 * screen's orientation.
 */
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
  
  DialogShowListener(OAD dialog)
  {
    owner = dialog;
  }
  
  public final void onShow(DialogInterface paramDialogInterface)
  {
      owner.enableSlideOut();
      // Slides in from the left while growing from 30% to full size
      ObjectAnimator animator;
      // Landscape, meaning height below width, starts half a screen width to the left; on a 1280
      // by 720 screen the layer begins at x = -640.
      if(ScreenUtils.getScreenHeight(owner.context) < ScreenUtils.getScreenWidth(owner.context))
      {
          PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", new float[] {
              -ScreenUtils.getScreenWidth(owner.context) / 2, 0.0F
          });
          PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", new float[] {
              0.3F, 1.0F
          });
          PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", new float[] {
              0.3F, 1.0F
          });
          animator = ObjectAnimator.ofPropertyValuesHolder(owner.slideLayer, new PropertyValuesHolder[] {
              translationX, scaleX, scaleY
          });
      } else
      {
          // Portrait and square screens use a fixed 720-pixel offset, whatever the screen size.
          PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", new float[] {
              -720F, 0.0F
          });
          PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", new float[] {
              0.3F, 1.0F
          });
          PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", new float[] {
              0.3F, 1.0F
          });
          animator = ObjectAnimator.ofPropertyValuesHolder(owner.slideLayer, new PropertyValuesHolder[] {
              translationX, scaleX, scaleY
          });
      }
      // setDuration returns the animator itself, so the interpolator is set on the same object
      // before start.
      animator.setDuration(500L).setInterpolator(new DecelerateInterpolator());
      animator.start();
  }
}
