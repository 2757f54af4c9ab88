/*
 * Hosts a BubbleDrawer and animates it by reposting a runnable every 16 ms while running. Each
 * tick invalidates, and onDraw passes the current size to the drawer. onDrawResume and onDrawPause
 * start and stop the loop; onDrawDestroy also drops the drawer, so later draws leave the view
 * blank.
 */
package com.dorremex.easysourcesdk.view.floatbubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * 漂浮气泡背景; onDrawResume 开始动画, onDrawPause 暂停, onDrawDestroy 释放
 */
public class FloatBubbleView extends View {
    /**
     * 16 ms is roughly 60 frames per second.
     */
    private static final long FRAME = 16;
    private BubbleDrawer mDrawer;
    private boolean mRunning;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // The runnable reposts itself only while running, so a pause ends the loop after the
            // current tick.
            if (mRunning) {
                postDelayed(this, FRAME);
            }
        }
    };

    public FloatBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawer(BubbleDrawer drawer) {
        mDrawer = drawer;
        invalidate();
    }

    public void onDrawResume() {
        // The guard stops a second runnable chain from starting, which would double the frame rate
        // and so the bubble speed.
        if (!mRunning) {
            mRunning = true;
            post(mFrame);
        }
    }

    public void onDrawPause() {
        mRunning = false;
        // Drops the pending tick so that no further frame is queued.
        removeCallbacks(mFrame);
    }

    public void onDrawDestroy() {
        onDrawPause();
        mDrawer = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawer != null) {
            mDrawer.draw(canvas, getWidth(), getHeight());
        }
    }
}
