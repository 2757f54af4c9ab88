/*
 * Formats epoch milliseconds with shared SimpleDateFormat instances, describes how long ago a time
 * was, and decides when stored user info is more than a day old.
 */
package com.dorremex.easylinkingutils.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * @desc 时间工具类
 **/
public class TimeUtils {
    public static final SimpleDateFormat DEFAULT_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /** Used in file names: no '/' or ':'. */
    public static final SimpleDateFormat DEFAULT_SDF8 = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
    public static final SimpleDateFormat DEFAULT_SDF9 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /** 用户信息的刷新间隔 */
    private static final long USER_INFO_EXPIRE = 24 * 60 * 60 * 1000L;

    private TimeUtils() {}

    public static String milliseconds2String(long milliseconds) {
        return milliseconds2String(milliseconds, DEFAULT_SDF);
    }

    public static String milliseconds2String(long milliseconds, SimpleDateFormat format) {
        // SimpleDateFormat is not thread-safe, so each shared instance is locked while it formats.
        synchronized (format) {
            return format.format(milliseconds);
        }
    }

    /**
     * 距今的时间描述
     */
    public static String passTimeString(long milliseconds) {
        // Picks the coarsest unit that fits, e.g. a pass of 150000 ms is under an hour and gives
        // 150000 / 60000 = 2 minutes; from 24 hours on, the date to the minute is shown. A future
        // time makes pass negative and takes the first branch.
        long pass = System.currentTimeMillis() - milliseconds;
        if (pass < 60 * 1000L) {
            return "刚刚";
        } else if (pass < 60 * 60 * 1000L) {
            return pass / (60 * 1000L) + "分钟前";
        } else if (pass < USER_INFO_EXPIRE) {
            return pass / (60 * 60 * 1000L) + "小时前";
        }
        return milliseconds2String(milliseconds, DEFAULT_SDF9);
    }

    /**
     * @param millis 上次更新的时间
     * @return true 需要刷新用户信息
     */
    public static boolean checkTimeForUpdateUserInfo(String millis) {
        try {
            return System.currentTimeMillis() - Long.parseLong(millis.trim()) > USER_INFO_EXPIRE;
        } catch (Exception e) {
            // A null or unparseable value counts as expired, so the caller refreshes.
            return true;
        }
    }
}
