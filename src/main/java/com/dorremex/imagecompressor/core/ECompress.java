/*
 * A builder-style compressor: init, optionally setGrade and setIsSave, then loadFile and
 * setListener, then start(). start() reads only the image bounds first and picks a power-of-two
 * sample size that brings the longest side to 1280 or less. It then decodes, writes a JPEG whose
 * quality comes from the grade, and reports through the listener. Every path calls the listener,
 * so it must be set before start().
 */
package com.dorremex.imagecompressor.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorremex.easysourcesdk.global.NBCachePath;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩: 按等级缩小并重新编码为JPEG; start() 在当前线程完成并回调
 */
public class ECompress {
    /** 压缩后的最长边 */
    private static final int MAX_SIDE = 1280;

    private final Context mContext;
    private int mGrade = 1;
    private boolean mIsSave;
    private File mFile;
    private OnCompressListener mListener;

    private ECompress(Context context) {
        mContext = context;
    }

    public static ECompress init(Context context) {
        return new ECompress(context);
    }

    /**
     * @param grade 压缩等级, 越大压缩越多
     */
    public ECompress setGrade(int grade) {
        // Values below 1 are raised to 1, so the grade is always at least 1.
        mGrade = Math.max(1, grade);
        return this;
    }

    /**
     * @param isSave true 压缩结果保存在图片缓存目录, 否则在应用缓存目录
     */
    public ECompress setIsSave(boolean isSave) {
        mIsSave = isSave;
        return this;
    }

    public ECompress loadFile(File file) {
        mFile = file;
        return this;
    }

    public ECompress setListener(OnCompressListener listener) {
        mListener = listener;
        return this;
    }

    public void start() {
        // A missing or non-file path goes to onFailed without any decoding.
        if (mFile == null || !mFile.isFile()) {
            mListener.onFailed("文件不存在: " + mFile);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without loading pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mFile.getPath(), options);
        int sample = 1;
        // Integer division. Example: 4000×3000 gives 4000, then 2000, then 1000 at or below 1280,
        // so sample = 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(mFile.getPath(), options);
        if (bitmap == null) {
            mListener.onFailed("无法解码图片: " + mFile);
            return;
        }
        // The output goes to the NBCachePath image cache when mIsSave is true, otherwise to the
        // app cache directory plus a trailing slash.
        String dir = mIsSave ? NBCachePath.getImageCachePath(mContext) : mContext.getCacheDir().getPath() + "/";
        // nanoTime in the name keeps repeated runs from overwriting each other.
        File out = new File(dir, "compress_" + System.nanoTime() + ".jpg");
        try {
            FileOutputStream stream = new FileOutputStream(out);
            // Quality is 100 - 10 × grade with a floor of 30: grade 1 gives 90, grade 5 gives 50,
            // and grade 7 and above give 30.
            bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(30, 100 - mGrade * 10), stream);
            stream.close();
        } catch (Exception e) {
            mListener.onFailed(String.valueOf(e.getMessage()));
            return;
        } finally {
            // Runs on both the success and failure paths, so the bitmap is always released before
            // any listener call.
            bitmap.recycle();
        }
        mListener.onSuccess(out);
    }

    public interface OnCompressListener {
        void onSuccess(File file);

        void onFailed(String msg);
    }
}
