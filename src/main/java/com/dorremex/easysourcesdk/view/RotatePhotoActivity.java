/*
 * Full-screen image viewer that pages through image paths or URLs passed in the launching Intent,
 * starting at a given position. A PagerAdapter builds one PhotoView per page and loads it through
 * Universal Image Loader. Each page closes the screen on tap and offers saving on long press. With
 * two or more images the pager reports Integer.MAX_VALUE pages and maps each page to an image by
 * modulo, so swiping wraps around. Saving hands local files to ImageUtils.image2Gallery and
 * downloads remote ones with OkHttp into the image cache folder. Downloads are tagged with the
 * activity so onDestroy can cancel them.
 */
package com.dorremex.easysourcesdk.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chenenyu.router.annotation.Route;
import com.dorremex.easylinkingutils.utils.EToastUtils;
import com.dorremex.easylinkingutils.utils.ImageUtils;
import com.dorremex.easysourcesdk.R;
import com.dorremex.easysourcesdk.baseview.BaseAppCompatActivity;
import com.dorremex.easysourcesdk.global.NBCachePath;
import com.dorremex.easysourcesdk.view.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

@Route("RotatePhotoActivity")
public class RotatePhotoActivity extends BaseAppCompatActivity {
    private String[] url;
    private int from = 1;
    /**
     * Page to show first, taken from the "position" extra, default 0.
     */
    private int urlPosition = 0;
    private ViewPager mPhotoViewPager;
    private ImageLoader mLoader;
    private DisplayImageOptions options;
    private PhotoAdapter adapter;
    /**
     * Raw pager position last seen while scrolling; savePhoto reduces it modulo url.length to pick
     * the image.
     */
    private int positionPic;
    private String mSaveMessage;
    private String mFileName;
    /**
     * Folder that remote downloads are written into, set in initDate.
     */
    private String ALBUM_PATH;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The full-screen flag is applied to the window before super.onCreate runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every OkHttp request tagged with this activity, i.e. downloads started by
        // savePhoto, so their callbacks do not toast after the screen is gone.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_rotate_photo;
    }


    @Override
    protected void destoryPre() {

    }

    @Override
    protected void initDate() {
        ALBUM_PATH = NBCachePath.getImageCachePath(this);
    }

    @Override
    protected void getDate() {
        // Extras read: "urls" (String array), "position" (start page) and "from" (default 1).
        String[] getUrl = getIntent().getStringArrayExtra("urls");
        urlPosition = getIntent().getIntExtra("position", 0);
        from = getIntent().getIntExtra("from", 1);
        if (getUrl != null) {
            url = getUrl;
        } else {
            // Without the urls extra a single built-in address is used, so url is never null
            // afterwards.
            url = new String[]{"http://a1.qpic.cn/psb?/V11tASdE4OCuBI/idKNCLGnhFhOqtnIcBMRklgyMY0vsRnlzeCOH8UUYrE!/b/dFfIsG1IKgAA&ek=1&kp=1&pt=0&bo=LAEsASwBLAEDCC0!&sce=0-12-12&rf=viewer_311",
            };
        }
        // Both an empty URI and a failed load show the same placeholder. RGB_565 stores 2 bytes
        // per pixel, half of ARGB_8888.
        mLoader = ImageLoader.getInstance();// 初始化图片信息
        // /设置显示图片的显示属性
        options = new DisplayImageOptions.Builder()
                // 设置图片Uri为空时显示的图片
                .showImageForEmptyUri(R.drawable.icon_pic_rec)
                // 设置图片加载失败时显示的图片
                .showImageOnFail(R.drawable.icon_pic_rec)
                // 设置加载前是否重置视图
                .resetViewBeforeLoading(true)
                // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisc(true)
                //设置图片的大小
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        mPhotoViewPager = (ViewPager) findViewById(R.id.vp_photo);
        adapter = new PhotoAdapter();
        // No adapter is attached yet at this point; bindEvent attaches it and then moves to
        // urlPosition.
        mPhotoViewPager.setCurrentItem(0);
    }

    @Override
    protected void initCustomFunction() {

    }

    @Override
    public void bindEvent() {
        // Uses mPhotoViewPager and adapter, which getDate creates, so getDate must have run first.
        mPhotoViewPager.setAdapter(adapter);
        mPhotoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // With several images this is position % Integer.MAX_VALUE, which equals position
                // for any page the adapter reports. With one image it is position % 1 = 0.
                positionPic = position % (url.length > 1 ? Integer.MAX_VALUE : url.length);

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //        加载完成后，滑动到设定点
        mPhotoViewPager.setCurrentItem(urlPosition);
    }

    /**
     * 保存图片
     */
    private void savePhoto() {
        EToastUtils.makeText("图片保存中...");
        String save_url;
        boolean isSD = false;
        // Example: with 3 images and positionPic 7, index is 7 % 3 = 1, the same image the adapter
        // shows on page 7.
        int index = positionPic % url.length;
        save_url = url[index];
        if (!save_url.startsWith("http://") && !save_url.startsWith("https://") && (save_url.contains("storage/emulated") ||
                save_url.toLowerCase().contains("/sdcard/") ||
                save_url.toLowerCase().contains("crop") ||
                save_url.toLowerCase().contains("/emulated") ||
                save_url.toLowerCase().contains("/storage/") ||
                save_url.toLowerCase().contains("/data/data/") ||
                save_url.toLowerCase().contains(getPackageName()))) {
            save_url = "file://" + save_url;
            isSD = true;
        } else if (save_url.startsWith("http://")) {

        } else if (save_url.startsWith("https://")) {

        }

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");//设置日期格式
        System.out.println(df.format(new Date()));// new Date()为获取当前系统时间
        try {
            // The name is the current date as yyyyMMdd, then a random integer from 0 to 9999999
            // with no zero padding, then ".jpg". For example, the date followed by 4821337.jpg.
            mFileName = df.format(new Date()) + (int) (Math.random() * 10000000) + ".jpg";
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isSD) {
            // The success toast is shown as soon as image2Gallery returns.
            ImageUtils.image2Gallery(this, save_url);
            EToastUtils.makeText("图片保存成功");
        } else {
            // Downloads into ALBUM_PATH under mFileName through FileCallBack. tag(this) is what
            // lets onDestroy cancel the request.
            OkHttpUtils.get().url(save_url)
                    .tag(this)
                    .build()
                    .execute(new FileCallBack(ALBUM_PATH, mFileName) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            mSaveMessage = "图片保存失败！请检查网络是否正常";
                            EToastUtils.makeText(RotatePhotoActivity.this, mSaveMessage);
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            mSaveMessage = "图片保存成功！\n" + response.getPath();
                            EToastUtils.makeText(RotatePhotoActivity.this, mSaveMessage);
                            File myCaptureFile = response;
                            // A media-scan broadcast for the saved file lets gallery apps list it.
                            Intent intent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(myCaptureFile);
                            intent.setData(uri);
                            sendBroadcast(intent);
                        }
                    });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For Back, super is not called, so the default back handling is bypassed in favour of
        // finish plus a fade-in/fade-out transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Two or more images give an effectively endless pager. One image gives exactly one
            // page, so it cannot be swiped.
            return url.length > 1 ? Integer.MAX_VALUE : url.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity because instantiateItem returns the PhotoView itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the virtual page to a real image, e.g. page 5 with 3 images shows url[2].
            final int index = position % url.length;

            PhotoView photo = new PhotoView(RotatePhotoActivity.this);
            photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photo.enable();
            String oneUrl = url[index];

            if (oneUrl.contains("storage/emulated") ||
                    oneUrl.toLowerCase().contains("/sdcard/") ||
                    oneUrl.toLowerCase().contains("/emulated") ||
                    oneUrl.toLowerCase().contains("crop") ||
                    oneUrl.toLowerCase().contains("/storage/") ||
                    oneUrl.toLowerCase().contains("/data/data/") ||
                    oneUrl.toLowerCase().contains(getPackageName())) {
                oneUrl = "file://" + oneUrl;
            } else if (oneUrl.startsWith("http://")) {

            } else if (oneUrl.startsWith("https://")) {

            }

            mLoader.displayImage(oneUrl, photo, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    // Each failure type gets its own toast text.
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "客户端有点吃力";
                            break;
                        case DECODING_ERROR:
                            message = "图片格式错误";
                            break;
                        case NETWORK_DENIED:
                            message = "你的网络真的有点慢诶";
                            break;
                        case OUT_OF_MEMORY:
                            message = "请清理下内存";
                            break;
                        case UNKNOWN:
                            message = "服务器出问题咯";
                            break;
                    }
                    EToastUtils.makeText(RotatePhotoActivity.this, message);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
            // The view must be both added to the container and returned, since destroyItem and
            // isViewFromObject work on that same object.
            container.addView(photo);

            photo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    // Confirming the dialog calls savePhoto, which saves the image at positionPic
                    // rather than reading this page's index.
                    new MaterialDialog.Builder(RotatePhotoActivity.this)
                            .content("是否保存该图片")
                            .positiveText(R.string.dialog_agree)
                            .negativeText(R.string.dialog_cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    savePhoto();
                                }
                            })
                            .show();

                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A single tap on the image closes the viewer.
                    RotatePhotoActivity.this.finish();
                }
            });
            return photo;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned.
            container.removeView((View) object);
        }
    }

}
