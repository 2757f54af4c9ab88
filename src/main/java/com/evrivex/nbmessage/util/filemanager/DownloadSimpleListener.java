/*
 * Logs each download callback at error level. onProgress logs the percentage without the tag, and
 * onFail logs the tag without the message.
 */
package com.evrivex.nbmessage.util.filemanager;

import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easysourcesdk.util.IDownLoadListener;

/**
 * 简单的监听类，方便调用
 */
public  class DownloadSimpleListener implements IDownLoadListener {
    @Override
    public void onStart(String tag) {
        ELog.e("onStart", tag);
    }

    @Override
    public void onProgress(String tag, int length) {
        ELog.e("onProgress", length);
    }

    @Override
    public void onEnd(String tag) {
        ELog.e("onEnd", tag);
    }

    @Override
    public void onFail(String tag, String msg) {
        ELog.e("onFail", tag);
    }

    @Override
    public void onCancel(String tag) {
        ELog.e("onCancel", tag);
    }
}
