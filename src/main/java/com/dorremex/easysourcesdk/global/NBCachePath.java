/*
 * Builds cache directory paths under the external storage root, creating the directory on every
 * call before returning its path.
 */
package com.dorremex.easysourcesdk.global;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存目录, 都在 <external storage>/easylinking/ 下, 以 "/" 结尾
 */
public class NBCachePath {
    private static final String ROOT = "/easylinking/";

    public static String getImageCachePath(Context context) {
        return getPath(context, "Camera");
    }

    public static String getRadioCachePath(Context context) {
        return getPath(context, "Record");
    }

    public static String getDownloadFileTempPath(Context context) {
        return getPath(context, "msgcache");
    }

    public static String getDownloadFilePath(Context context) {
        return getPath(context, "Download");
    }

    private static String getPath(Context context, String name) {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + ROOT + name);
        // The path is returned whatever mkdirs reports; an already existing directory is kept as
        // is.
        dir.mkdirs();
        // File.getPath carries no trailing slash, so one is appended for callers that add a file
        // name directly.
        return dir.getPath() + "/";
    }
}
