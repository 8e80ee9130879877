/*
 * Callback that receives a downloaded picture as a Drawable.
 */
package com.dgcp.util;

import android.graphics.drawable.Drawable;

public interface OnImageLoadedListener {

    void onImageLoaded(Drawable drawable);
}
