/*
 * A horizontal bar whose percentage label rides at the progress point: the reached line to its
 * left, then the text, then the unreached line. setProgress clamps the value, notifies the
 * listener and redraws. onMeasure takes the height from the text size.
 */
package com.dorremex.easysourcesdk.view.numberprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带百分比数字的进度条 (0-100)
 */
public class NumberProgressBar extends View {
    private static final int MAX = 100;
    private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;
    private OnProgressBarListener mListener;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mReachedPaint.setColor(Color.rgb(66, 145, 241));
        mUnreachedPaint.setColor(Color.rgb(204, 204, 204));
        mTextPaint.setColor(Color.rgb(66, 145, 241));
        mTextPaint.setTextSize(10 * density);
    }

    public void setProgress(int progress) {
        // Clamps to 0..100: 150 becomes 100 and -5 becomes 0. The listener is called on every set,
        // even when the value does not change.
        mProgress = Math.max(0, Math.min(MAX, progress));
        if (mListener != null) {
            mListener.onProgressChange(mProgress, MAX);
        }
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setOnProgressBarListener(OnProgressBarListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is 1.5 times the text size plus vertical padding; at density 2 the text is 20
        // px, giving 30 px plus padding. resolveSize honours exact and at-most specs.
        int height = (int) (mTextPaint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = mProgress + "%";
        float textWidth = mTextPaint.measureText(text);
        // The track excludes the text width so that the label still fits at 100%.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
        float centerY = getHeight() / 2f;
        // Example: width 400 px, no padding, text 40 px, progress 50 gives a track of 360 px and
        // reached = 180.
        float reached = getPaddingLeft() + width * mProgress / MAX;
        // The line is one fifth of the text size thick and centred on the view's middle.
        float lineHeight = mTextPaint.getTextSize() / 5;
        canvas.drawRect(getPaddingLeft(), centerY - lineHeight / 2, reached, centerY + lineHeight / 2, mReachedPaint);
        // ascent is negative, so subtracting half of descent + ascent puts the text's visual
        // centre on centerY.
        canvas.drawText(text, reached, centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        // The unreached line starts after the label, leaving its width as a gap.
        canvas.drawRect(reached + textWidth, centerY - lineHeight / 2, getWidth() - getPaddingRight(),
                centerY + lineHeight / 2, mUnreachedPaint);
    }
}
