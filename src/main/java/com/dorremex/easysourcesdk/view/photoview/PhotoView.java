/*
 * An ImageView that zooms with a pinch once enable() has been called. Multi-touch events go to a
 * ScaleGestureDetector. Each onScale multiplies the running scale, clamps it to 1..4, and applies
 * only the change in scale to a copy of the image matrix around the gesture's focus point.
 */
package com.dorremex.easysourcesdk.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的图片; enable() 打开缩放
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final ScaleGestureDetector mScaleDetector;
    private boolean mEnabled;
    /**
     * The total zoom applied so far, where 1 means unzoomed.
     */
    private float mScale = 1f;

    public PhotoView(Context context) {
        super(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: mScale 3 with a factor of 1.5 gives 4.5, clamped to 4, so the matrix is
                // scaled by 4/3 only.
                float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                float factor = scale / mScale;
                mScale = scale;
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // ImageView only honours setImageMatrix under the MATRIX scale type.
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void enable() {
        mEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While enabled, only multi-pointer events reach the detector; single touches keep the
        // default ImageView handling.
        if (mEnabled && event.getPointerCount() > 1) {
            mScaleDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
