/*
 * Keeps the application context in a static weak reference set in onCreate, so code without its
 * own Context can reach it; getAppContext returns null until onCreate has run.
 */
package com.dorremex.easysourcesdk.base;

import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * @desc Application基类, 保存全局Context
 **/
public class BaseApplication extends Application {
    private static WeakReference<Context> sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = new WeakReference<Context>(getApplicationContext());
    }

    public static WeakReference<Context> getAppContext() {
        return sAppContext;
    }
}
