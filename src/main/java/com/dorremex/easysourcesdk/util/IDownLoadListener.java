/*
 * Callbacks for one download's start, progress, end, cancel and failure, each keyed by its tag.
 */
package com.dorremex.easysourcesdk.util;

public interface IDownLoadListener {
    void onStart(String tag);

    void onEnd(String tag);

    void onProgress(String tag, int progress);

    void onCancel(String tag);

    void onFail(String tag, String msg);
}
