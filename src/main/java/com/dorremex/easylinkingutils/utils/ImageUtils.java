/*
 * Copies a local image into the shared Pictures directory under its own file name, then broadcasts
 * a media-scan intent so the gallery lists it; returns false when the copy fails.
 */
package com.dorremex.easylinkingutils.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @desc 图片工具类
 **/
public class ImageUtils {

    private ImageUtils() {}

    /**
     * 把图片复制到系统相册目录，并通知媒体库
     *
     * @param path 本地路径, 可带 file:// 前缀
     */
    public static boolean image2Gallery(Context context, String path) {
        File src = new File(path.startsWith("file://") ? path.substring("file://".length()) : path);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A file of the same name already in Pictures is overwritten.
        File dst = new File(dir, src.getName());
        try {
            dir.mkdirs();
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            ELog.e(e);
            return false;
        }
        // The scan broadcast is sent only after the copy has finished without an exception.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dst)));
        return true;
    }
}
