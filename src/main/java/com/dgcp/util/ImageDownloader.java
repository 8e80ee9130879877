/*
 * Each call starts a new thread that fetches the bitmap through Cpmethod.downloadBitmap. It then
 * posts the bitmap, wrapped in a BitmapDrawable, to a Handler on the main looper, so the listener
 * runs on the main thread whichever thread called download(). A null bitmap just ends the thread,
 * and the listener is never called.
 */
package com.dgcp.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.dorlaza.interv.Cpmethod;

/**
 * Fetches a picture off the main thread and hands it to the listener on the main thread.
 */
public final class ImageDownloader {

    public void download(final String url, final OnImageLoadedListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap = Cpmethod.downloadBitmap(url);
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    public void run() {
                        listener.onImageLoaded(new BitmapDrawable(bitmap));
                    }
                });
            }
        }).start();
    }
}
