/*
 * Thin wrappers over Log.e under a default tag; a Throwable argument is logged with its message
 * and its stack trace.
 */
package com.dorremex.easylinkingutils.utils;

import android.util.Log;

/**
 * @desc 日志工具类
 **/
public class ELog {
    private static final String TAG = "ELog";

    private ELog() {}

    public static void e(Object msg) {
        e(TAG, msg);
    }

    public static void e(String tag, Object msg) {
        if (msg instanceof Throwable) {
            // A Throwable with no message still logs, because String.valueOf turns the null
            // message into the text "null".
            Log.e(tag, String.valueOf(((Throwable) msg).getMessage()), (Throwable) msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void eLine() {
        Log.e(TAG, "----------------------------------------");
    }
}
