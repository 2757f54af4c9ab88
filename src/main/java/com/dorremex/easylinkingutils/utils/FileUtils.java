/*
 * Reads a file's length in bytes and formats a byte count as B, KB, MB or GB with two decimals.
 */
package com.dorremex.easylinkingutils.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;

/**
 * @desc 文件大小工具类
 **/
public class FileUtils {

    private FileUtils() {}

    /**
     * @return 文件的字节数
     */
    public static long getFileSize(File file) throws Exception {
        // A missing file throws here instead of returning 0, which File.length would give.
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        return file.length();
    }

    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        // Each unit starts at 1024 of the one below, e.g. 1536 becomes 1536 / 1024.0 = 1.5 and
        // prints "1.50KB"; zero and negative sizes print "0B".
        if (size <= 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1073741824) {
            return df.format(size / 1048576.0) + "MB";
        }
        return df.format(size / 1073741824.0) + "GB";
    }
}
