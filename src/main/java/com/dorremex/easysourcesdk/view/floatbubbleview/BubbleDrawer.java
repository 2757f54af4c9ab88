/*
 * Draws one animation frame: a vertical gradient background and translucent circles that rise each
 * frame and respawn below the bottom edge. The drawer keeps all the state, namely the bubbles, the
 * last size and the gradient shader. FloatBubbleView calls draw on each invalidate, and a change
 * of size rebuilds the shader and scatters a fresh set of bubbles.
 */
package com.dorremex.easysourcesdk.view.floatbubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 绘制渐变背景与向上漂浮的气泡
 */
public class BubbleDrawer {
    private static final int BUBBLE_COUNT = 12;
    private final float mDensity;
    private final Random mRandom = new Random();
    private final Paint mBackgroundPaint = new Paint();
    private final Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each bubble is a float[4] of x, y, radius and speed, with the speed in pixels per frame.
     */
    private final List<float[]> mBubbles = new ArrayList<>();
    /**
     * The default runs white to white, so only the bubbles show until setBackgroundGradient is
     * called. Null positions spread the colours evenly.
     */
    private int[] mGradient = {Color.WHITE, Color.WHITE};
    private int mWidth;
    private int mHeight;

    public BubbleDrawer(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mBubblePaint.setColor(Color.argb(40, 66, 145, 241));
    }

    public void setBackgroundGradient(int[] colors) {
        mGradient = colors;
        // Zeroing the width forces the next draw to rebuild the shader with the new colours, which
        // also reseeds the bubbles.
        mWidth = 0;
    }

    /** 画一帧, 每帧气泡上移一点 */
    void draw(Canvas canvas, int width, int height) {
        // On the first draw mWidth is 0, so any nonzero width enters this branch.
        if (width != mWidth || height != mHeight) {
            mWidth = width;
            mHeight = height;
            mBackgroundPaint.setShader(new LinearGradient(0, 0, 0, height, mGradient, null, Shader.TileMode.CLAMP));
            mBubbles.clear();
            for (int i = 0; i < BUBBLE_COUNT; i++) {
                // The starting y values are spread at random over the height, so the bubbles do
                // not begin in a row.
                mBubbles.add(newBubble(mRandom.nextFloat() * height));
            }
        }
        canvas.drawRect(0, 0, width, height, mBackgroundPaint);
        for (int i = 0; i < mBubbles.size(); i++) {
            float[] bubble = mBubbles.get(i);
            // Each bubble moves up by its own speed every frame, so the visible speed depends on
            // how often frames are drawn.
            bubble[1] -= bubble[3];
            // Once a bubble is fully above the top (y + r < 0), a new bubble replaces it. The new
            // one starts at the height plus the old bubble's radius and gets a new x, radius and
            // speed.
            if (bubble[1] + bubble[2] < 0) {
                bubble = newBubble(height + bubble[2]);
                mBubbles.set(i, bubble);
            }
            canvas.drawCircle(bubble[0], bubble[1], bubble[2], mBubblePaint);
        }
    }

    /** x, y, radius, speed */
    private float[] newBubble(float y) {
        // The radius is 8 to 31 dp, since nextInt(24) gives 0 to 23, and the speed is 0.5 to 1.5
        // dp per frame. At density 2 that is 16 to 62 px and 1 to 3 px. x depends on mWidth, so
        // mWidth must be set first.
        return new float[]{mRandom.nextFloat() * mWidth, y, (8 + mRandom.nextInt(24)) * mDensity,
                (0.5f + mRandom.nextFloat()) * mDensity};
    }
}
