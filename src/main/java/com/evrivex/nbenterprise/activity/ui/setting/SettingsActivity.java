/*
 * Settings screen with a back-arrow toolbar and three rows: clear cache, check for updates and
 * about. The update row asks ApkUpdateManager for the latest version and opens
 * DownLoadDialogActivity if a newer one exists. The about row opens AboutActivity. Clearing the
 * cache wipes the app's cache and files, selected external folders, WebView databases and data,
 * and the image loader cache, then reports the result with a toast.
 */
package com.evrivex.nbenterprise.activity.ui.setting;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;

import com.dorremex.easylinkingutils.utils.EToastUtils;
import com.dorremex.easysourcesdk.baseview.BaseAppCompatActivity;
import com.dorremex.easysourcesdk.image.imageloader.ImageLoaderHelper;
import com.dorremex.easysourcesdk.util.DataCleanManager;
import com.evrivex.nbenterprise.R;
import com.evrivex.nbenterprise.utils.ApkUpdateManager;

/**
 * @title: 设置页面
 */
public class SettingsActivity extends BaseAppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_clean)
    TextView mTvClean;
    @BindView(R.id.tv_update)
    TextView mTvUpdate;
    @BindView(R.id.tv_about)
    TextView mTvAbout;

    @Override
    protected int setLayout() {
        return R.layout.activity_settings;
    }

    @Override
    protected void destoryPre() {

    }

    @Override
    protected void initDate() {

    }

    @Override
    protected void initView() {
        super.initView();
        initAppBar();

    }

    private void initAppBar() {
        mToolbar.setTitle("设置");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setNavigationIcon(R.drawable.btn_back_white);
        // Must precede the getSupportActionBar calls below, which act on the toolbar installed
        // here.
        setSupportActionBar(mToolbar);
        try {
            // The back arrow simply finishes the activity.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Any exception while enabling the up arrow is only printed, and the screen continues
            // without it.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void getDate() {

    }

    @Override
    protected void initCustomFunction() {

    }

    @Override
    protected void bindEvent() {
        mTvClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanCache();

            }
        });

        mTvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkVersion reports back through a callback. HTTP errors and failed responses
                // produce no reaction here.
                ApkUpdateManager.checkVersion(new ApkUpdateManager.checkCallBack() {
                    @Override
                    public void onHttpError(Exception e) {

                    }

                    @Override
                    public void onResponseFail(String msg) {

                    }

                    @Override
                    public void onResponse(boolean success) {
                        // The result may arrive off the main thread, so the choice between
                        // starting the activity and showing a toast is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog opens only when the check succeeded and the remote
                                // version is strictly higher. Target 12 against current 11 opens
                                // it; 11 against 11, or a failed check, shows the up-to-date
                                // toast.
                                if (success
                                        && ApkUpdateManager.singleton().getTargetVersion() > ApkUpdateManager.singleton().getNowVersion()) {
                                    startActivity(new Intent(getActivity(), DownLoadDialogActivity.class));
                                } else {
                                    EToastUtils.makeText("当前已是最新版本");
                                }
                            }
                        });

                    }
                });

            }
        });

        mTvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AboutActivity.class));
            }
        });
    }

    private void cleanCache() {
        try {

            // Root of the app's folders on external storage. Only its Camera, msgcache, Record and
            // UserImage subfolders are deleted.
            String PATH = Environment.getExternalStorageDirectory().getPath()
                    + "/easylinking";
            DataCleanManager.cleanInternalCache(this);
            DataCleanManager.cleanFiles(this);
            DataCleanManager.cleanExternalCache(this);
            // External folders are touched only when storage is mounted; the internal cleanup runs
            // either way.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                DataCleanManager.deleteFolderFile(PATH + "/Camera", false, this);
                DataCleanManager.deleteFolderFile(PATH + "/msgcache", false, this);
                DataCleanManager.deleteFolderFile(PATH + "/Record", false, this);
                DataCleanManager.deleteFolderFile(PATH + "/UserImage", false, this);
            }
            DataCleanManager
                    .cleanDatabaseByName(this, "WebView.settingDb");
            DataCleanManager.cleanDatabaseByName(this,
                    "WebViewCache.settingDb");
            DataCleanManager.cleanWebDir(this);
            ImageLoaderHelper.cleanCacheLoader();
            // A throwaway WebView clears the WebView cache, form data and history, then is paused
            // and destroyed so it holds no resources.
            WebView webView = new WebView(getActivity());
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.onPause();
            webView.destroy();


        } catch (Exception e) {
            // A failing step stops the remaining steps. Steps already done are not undone, and
            // only the failure toast shows.
            e.printStackTrace();
            EToastUtils.makeText("清理失败");
            return;
        }
        // Shown only when no step above threw.
        EToastUtils.makeText("清理成功");
    }

}
