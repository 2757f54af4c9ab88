/*
 * Shows messages through one Toast kept in a static field, so a new message replaces the text of
 * the toast already showing instead of queuing another. init must run before either makeText
 * overload, because both build the toast from the stored Context; destory drops the reference so
 * the next call creates a fresh toast.
 */
package com.dorremex.easylinkingutils.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * @desc 消息提示工具类
 **/
public class EToastUtils {
    private static Context context;
    private static Toast mToast = null;

    /*禁用构造*/
    private EToastUtils() {}

    /**
     * 初始化，设置全局Context
     */

    public static void init(Context mContext){
        context = mContext;
    }

    /**
     *  全局提示
     *
     * @param msg 消息
     */
    public static void  makeText(CharSequence msg) {
        // A null message is ignored and nothing is shown.
        if (null == msg) {
            return;
        }
        if(null == mToast) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        }else{
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * Activity消息提示
     *
     * @param activity
     * @param message
     */
    public static void makeText(Activity activity, final String message) {
        if(null == activity || null == message) return;
        // Posting to the UI thread lets background threads call this overload; the toast is still
        // built from the stored context, not from activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast == null){
                    mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                }else{
                    mToast.setText(message);
                    // Applies only to a reused toast: a 25-character message switches it to
                    // LENGTH_LONG, a 10-character one to LENGTH_SHORT, while a toast created on
                    // the first call starts LENGTH_SHORT whatever the length.
                    if (message.length() < 20){
                        mToast.setDuration(Toast.LENGTH_SHORT);
                    }else{
                        mToast.setDuration(Toast.LENGTH_LONG);
                    }
                }
                mToast.show();
            }
        });
    }


    /**
     * 释放Toast引用
     */

    public static void destory() {
        if(mToast != null) {
            mToast = null;
        }
    }
}
