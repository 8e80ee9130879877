/*
 * Runs when an ad picture has loaded. It scales the bitmap to the dialog size, sizes the image
 * view to match and stores the size on the dialog. It then sends a resize message carrying the
 * image's aspect ratio and posts the shared showDialog runnable. The Message comes from the caller
 * and is filled in here.
 */
package com.dorlaza.interv;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.dgcp.util.OnImageLoadedListener;
import com.dgcp.c.AdImageView;
import com.talnolix.cp.QMCPConnect;

final class ImageLoadCallback
  implements OnImageLoadedListener
{
  private final Message message;
  private final AdImageView imageView;
  
  final OAD owner;
  
  ImageLoadCallback(OAD paramOwner, AdImageView paramImageView, Message paramMessage)
  {
    owner = paramOwner;
    imageView = paramImageView;
    message = paramMessage;
  }
  
  @Override
public final void onImageLoaded(Drawable drawable)
  {
    imageView.setImageDrawable(drawable);
    // The drawable must be a BitmapDrawable; any other type throws ClassCastException.
    Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
    float ratio;
    float scale;
    Bitmap scaledBitmap;
    // Portrait: the width is scaled to the dialog size, otherwise the height is
    if (owner.screenHeight > owner.screenWidth)
    {
      ratio = (float)bitmap.getWidth() / bitmap.getHeight();
      
      // Example: with dialogWidth 600 and a 300 by 500 bitmap, scale is 2.0, the image becomes 600
      // by 1000, and the ratio is 0.6.
      scale = (float)owner.dialogWidth / bitmap.getWidth();
      scaledBitmap = Bitmap.createScaledBitmap(bitmap, owner.dialogWidth, (int)(bitmap.getHeight() * scale), true);
      

      imageView.setImageBitmap(scaledBitmap);
      imageView.setLayoutParams(new LinearLayout.LayoutParams(owner.dialogWidth, (int)(bitmap.getHeight() * scale)));
      
      // imageWidth and imageHeight, which AdClickListener uses for the overlay, are set only in
      // this portrait branch.
      owner.imageWidth = owner.dialogWidth;
      owner.imageHeight = ((int)(bitmap.getHeight() * scale));
      owner.setImageSize(owner.dialogWidth, (int)(bitmap.getHeight() * scale));
    }
    else
    {
      ratio = (float)bitmap.getHeight() / bitmap.getWidth();
      // In landscape, dialogWidth serves as the target height; for a 500 by 300 bitmap and
      // dialogWidth 600, scale is 2.0, the image becomes 1000 by 600, and the ratio is 0.6.
      scale = (float)owner.dialogWidth / bitmap.getHeight();
      scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scale), owner.dialogWidth, true);
      

      imageView.setImageBitmap(scaledBitmap);
      imageView.setLayoutParams(new LinearLayout.LayoutParams((int)(bitmap.getWidth() * scale), owner.dialogWidth));
      owner.setImageSize((int)(bitmap.getWidth() * scale), owner.dialogWidth);
    }
    // The resize message is sent only for a nonzero ratio, and AdViewHandler passes it on to
    // adjustWindowSize as what 1.
    if (ratio != 0.0F)
    {
      message.what = 1;
      message.obj = Float.valueOf(ratio);
      owner.handler.sendMessage(message);
    }
    // new Handler() binds to the calling thread's Looper, so this callback must run on a thread
    // that has one.
    new Handler().post(QMCPConnect.showDialog);
  }
}
