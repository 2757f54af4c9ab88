package com.dorremex.easysourcesdk.image.imageloader;

import android.widget.ImageView;

import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easysourcesdk.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载 (Universal Image Loader)
 */
public class ImageLoaderHelper {

    /**
     * A new options object is built on each call; all of them carry the same settings.
     */
    private static DisplayImageOptions options() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_pic_rec)
                .showImageOnFail(R.drawable.icon_pic_rec)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * @param url 完整地址
     */
    public static void display(String url, ImageView imageView, int type) {
        ImageLoader.getInstance().displayImage(url, imageView, options());
    }

    /**
     * @param localPath 本地文件路径
     */
    public static void display(String localPath, int from, ImageView imageView, int type) {
        // An empty or "null" local path becomes "", which shows the empty-URI placeholder.
        display(StringUtil.isEmpty(localPath) ? "" : "file://" + localPath, imageView, type);
    }

    /**
     * @param head 地址头, url 相对地址
     */
    public static void display(String head, String url, ImageView imageView, int type) {
        // A blank head is dropped, so url is used exactly as given.
        display(StringUtil.removeEmpty(head) + url, imageView, type);
    }

    /**
     * 头像, 空地址显示默认头像
     */
    public static void displayHeadImage(String url, ImageView imageView) {
        display(StringUtil.removeEmpty(url), imageView, 0);
    }

    /**
     * 清除内存与磁盘缓存
     */
    public static void cleanCacheLoader() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }
}
