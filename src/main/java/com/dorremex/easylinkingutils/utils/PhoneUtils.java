/*
 * Returns the device's Settings.Secure ANDROID_ID, with null, blank or "null" values turned into
 * an empty string by StringUtil.removeEmpty.
 */
package com.dorremex.easylinkingutils.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * @desc 设备工具类
 **/
public class PhoneUtils {

    private PhoneUtils() {}

    /**
     * @return 设备标识 (the IMEI needs a privileged permission, so the Android id stands for it)
     */
    public static String getDeviceIMEI(Context context) {
        return StringUtil.removeEmpty(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
    }
}
