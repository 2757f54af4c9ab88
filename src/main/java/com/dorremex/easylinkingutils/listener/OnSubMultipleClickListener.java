/*
 * Drops clicks that arrive within 800 ms of the last accepted click and forwards the rest to
 * onSubClick.
 */
package com.dorremex.easylinkingutils.listener;

import android.view.View;

/**
 * @desc 防止重复点击的监听
 **/
public abstract class OnSubMultipleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 800;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // A rejected click leaves lastClickTime unchanged, so the window always counts from the
        // last accepted click.
        if (now - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onSubClick(v);
        }
    }

    public abstract void onSubClick(View v);
}
