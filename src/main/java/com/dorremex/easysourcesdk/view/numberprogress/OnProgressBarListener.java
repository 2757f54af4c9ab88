/*
 * Listener that receives the current and maximum values whenever a progress bar's progress
 * changes.
 */
package com.dorremex.easysourcesdk.view.numberprogress;

/**
 * 进度变动监听
 */
public interface OnProgressBarListener {
    void onProgressChange(int current, int max);
}
