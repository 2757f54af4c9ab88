/*
 * Wraps one private SharedPreferences file named at construction. Each save writes through
 * apply(), and each read returns a default when the key is absent.
 */
package com.evrivex.nbenterprise.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class MPrefer {
    private final SharedPreferences mPreferences;

    public MPrefer(Context context, String file) {
        mPreferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so reads in the
        // same process see the new value immediately.
        mPreferences.edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void save(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /** @return "" when absent */
    public String readString(String key) {
        // An empty string cannot be told apart from a stored empty string.
        return mPreferences.getString(key, "");
    }

    /** @return -1 when absent */
    public int readInt(String key) {
        // -1 cannot be told apart from a stored -1.
        return mPreferences.getInt(key, -1);
    }

    public boolean readBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }
}
