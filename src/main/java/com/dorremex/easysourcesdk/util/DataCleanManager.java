/*
 * Clears storage owned by the app: internal cache, files, external cache, the WebView directory, a
 * named database or any given path. Every directory cleaner goes through deleteFilesByDirectory.
 * That method removes the whole tree with FileUtil.delete and then recreates the empty directory,
 * so later writers still find it.
 */
package com.dorremex.easysourcesdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除本应用的缓存数据
 */
public class DataCleanManager {

    /** /data/data/包名/cache */
    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    /** /data/data/包名/files */
    public static void cleanFiles(Context context) {
        deleteFilesByDirectory(context.getFilesDir());
    }

    /** 外部存储上的 cache */
    public static void cleanExternalCache(Context context) {
        // External cache is touched only while storage is mounted; otherwise nothing happens.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    /**
     * @param deleteThisPath 是否连目录本身一起删除
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath, Context context) {
        File file = new File(filePath);
        // A directory is emptied and recreated first; with deleteThisPath it is then removed. A
        // plain file is removed only when deleteThisPath is true.
        if (file.isDirectory()) {
            deleteFilesByDirectory(file);
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    public static void cleanDatabaseByName(Context context, String dbName) {
        context.deleteDatabase(dbName);
    }

    /** WebView 的缓存目录 */
    public static void cleanWebDir(Context context) {
        // Sibling of the cache directory: the parent of getCacheDir() plus "app_webview".
        deleteFilesByDirectory(new File(context.getCacheDir().getParent(), "app_webview"));
    }

    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.isDirectory()) {
            new FileUtil().delete(directory);
            // Needed because FileUtil.delete removes the directory itself along with its contents.
            directory.mkdirs();
        }
    }
}
