/*
 * Builds MaterialDialog progress dialogs with indeterminate progress. The caller must show and
 * dismiss them.
 */
package com.dorremex.easysourcesdk.view.dialog;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * 对话框工厂
 */
public class DialogFactory {

    /**
     * 不确定进度的圆形进度框
     */
    public static MaterialDialog getUnkonwProgressDialog(Context context, String title, String content, boolean cancelable) {
        // Built but not shown. Because progress is indeterminate (true), the max of 0 plays no
        // part.
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .progress(true, 0)
                .cancelable(cancelable)
                .build();
    }

    /**
     * 不确定进度的水平进度条
     */
    public static MaterialDialog getIndeterminateProgressDialog(Context context, String title, String content, boolean cancelable) {
        // Same as getUnkonwProgressDialog, except that it passes a third argument, true, to
        // progress().
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .progress(true, 0, true)
                .cancelable(cancelable)
                .build();
    }
}
