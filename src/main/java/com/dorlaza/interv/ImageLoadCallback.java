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
public final void onImageLoaded(Drawable paramDrawable)
  {
    imageView.setImageDrawable(paramDrawable);
    Bitmap localBitmap = ((BitmapDrawable)paramDrawable).getBitmap();
    float f1;
    float f2;
    Bitmap localBitmap2;
    // Portrait: the width is scaled to the dialog size, otherwise the height is
    if (owner.screenHeight > owner.screenWidth)
    {
      f1 = (float)localBitmap.getWidth() / localBitmap.getHeight();
      
      f2 = (float)owner.dialogWidth / localBitmap.getWidth();
      localBitmap2 = Bitmap.createScaledBitmap(localBitmap, owner.dialogWidth, (int)(localBitmap.getHeight() * f2), true);
      

      imageView.setImageBitmap(localBitmap2);
      imageView.setLayoutParams(new LinearLayout.LayoutParams(owner.dialogWidth, (int)(localBitmap.getHeight() * f2)));
      
      owner.imageWidth = owner.dialogWidth;
      owner.imageHeight = ((int)(localBitmap.getHeight() * f2));
      owner.setImageSize(owner.dialogWidth, (int)(localBitmap.getHeight() * f2));
    }
    else
    {
      f1 = (float)localBitmap.getHeight() / localBitmap.getWidth();
      f2 = (float)owner.dialogWidth / localBitmap.getHeight();
      localBitmap2 = Bitmap.createScaledBitmap(localBitmap, (int)(localBitmap.getWidth() * f2), owner.dialogWidth, true);
      

      imageView.setImageBitmap(localBitmap2);
      imageView.setLayoutParams(new LinearLayout.LayoutParams((int)(localBitmap.getWidth() * f2), owner.dialogWidth));
      owner.setImageSize((int)(localBitmap.getWidth() * f2), owner.dialogWidth);
    }
    if (f1 != 0.0F)
    {
      message.what = 1;
      message.obj = Float.valueOf(f1);
      owner.handler.sendMessage(message);
    }
    new Handler().post(QMCPConnect.showDialog);
  }
}
