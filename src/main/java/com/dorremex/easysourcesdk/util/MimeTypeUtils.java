/*
 * Maps a file's extension to a MIME type through the platform MimeTypeMap.
 */
package com.dorremex.easysourcesdk.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 文件类型
 */
public class MimeTypeUtils {

    /**
     * @return 文件的MIME类型, 未知时为任意类型
     */
    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.getDefault()));
        return type == null ? "*/*" : type;
    }
}
