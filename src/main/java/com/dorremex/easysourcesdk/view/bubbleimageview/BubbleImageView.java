/*
 * Clips the image to a chat-bubble shape: a rounded rectangle with a small triangle pointing left
 * from its left edge.
 */
package com.dorremex.easysourcesdk.view.bubbleimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 聊天气泡形状(圆角加小尖角)的图片
 */
public class BubbleImageView extends ImageView {
    private final Path mPath = new Path();
    private final float mRadius;
    private final float mArrow;

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // An 8 dp corner radius and a 6 dp arrow; at density 2 these are 16 px and 12 px.
        mRadius = 8 * density;
        mArrow = 6 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        // The rounded body starts at x = mArrow, which leaves room for the arrow on the left.
        mPath.addRoundRect(new RectF(mArrow, 0, getWidth(), getHeight()), mRadius, mRadius, Path.Direction.CW);
        // The tip sits at (0, 2a) and the base runs along the body edge from 1.5a to 2.5a. With a
        // = 12 px, the tip is at y = 24 and the base spans y = 18 to 30.
        mPath.moveTo(0, mArrow * 2);
        mPath.lineTo(mArrow, mArrow * 1.5f);
        mPath.lineTo(mArrow, mArrow * 2.5f);
        mPath.close();
        canvas.save();
        // The clip is set before super.onDraw so that only pixels inside the shape are drawn;
        // restore removes it.
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
