package com.dgcp.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the SDK keeps its files: pictures under "qumi/", downloaded APKs in the files dir.
 */
public final class CachePaths {

    /**
     * "qumi/" under external storage when it is mounted, else under the files dir; created when
     * missing. Ends with "/".
     */
    public static String getImageDir(Context context) {
        // External storage is used only when mounted. Otherwise the pictures go under the app's
        // files dir.
        String root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory().getPath() : context.getFilesDir().getPath();
        File dir = new File(root, "qumi");
        // mkdirs's result is ignored, so an existing folder or a failed create both return the
        // path.
        dir.mkdirs();
        // The trailing slash lets callers append a file name directly.
        return dir.getPath() + "/";
    }

    /**
     * The files dir, ending with "/": the folder that openFileOutput writes to.
     */
    public static String getDownloadDir(Context context) {
        return context.getFilesDir().getPath() + "/";
    }
}
