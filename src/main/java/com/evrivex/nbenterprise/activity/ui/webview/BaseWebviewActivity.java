/*
 * Hosts a web portal in a WebView and serves as the native side of the page's JavaScript bridge,
 * which calls back into this activity for uploads, location, sharing, chat, version checks and
 * logout. Every page load goes through loadUrl, which records each new address once in
 * mUrlsCollection; onBackPressed replays that list through canBackFrontPage instead of using
 * WebView history. Long work runs on worker threads or SDK callbacks, and results go back to the
 * page through JavaScriptInterface status calls, with progress dialogs posted to the UI thread.
 * Local broadcasts link it to the rest of the app: a logout broadcast wipes the session, a
 * new-message broadcast refreshes the badge while the activity is in the foreground, and socket
 * reconnects are requested on resume.
 */
package com.evrivex.nbenterprise.activity.ui.webview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easylinkingutils.utils.EToastUtils;
import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easysourcesdk.baseview.BaseAppCompatActivity;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.dorremex.easysourcesdk.global.HttpInterface;
import com.dorremex.easysourcesdk.global.constant.BroadCmd;
import com.dorremex.easysourcesdk.global.constant.BundleConstant;
import com.dorremex.easysourcesdk.model.LoginBean;
import com.dorremex.easysourcesdk.router.RouterService;
import com.dorremex.easysourcesdk.util.soapupload.QueryUploadUtil;
import com.dorremex.easysourcesdk.util.soapupload.SoapFileUtil;
import com.dorremex.easysourcesdk.view.dialog.DialogFactory;
import com.dorremex.imagecompressor.core.ECompress;
import com.evrivex.nbenterprise.R;
import com.evrivex.nbenterprise.activity.application.NBApp;
import com.evrivex.nbenterprise.activity.ui.setting.DownLoadDialogActivity;
import com.evrivex.nbenterprise.activity.ui.setting.SettingsActivity;
import com.evrivex.nbenterprise.activity.ui.webview.js.JavaScriptInterface;
import com.evrivex.nbenterprise.activity.ui.webview.standard.c.BaseWebViewContract;
import com.evrivex.nbenterprise.activity.ui.webview.standard.m.BaseWebViewModel;
import com.evrivex.nbenterprise.activity.ui.webview.standard.p.BaseWebViewImpl;
import com.evrivex.nbenterprise.db.LocationDB;
import com.evrivex.nbenterprise.location.LocationManager;
import com.evrivex.nbenterprise.utils.ApkUpdateManager;
import com.evrivex.nbmessage.model.ChatListBean;
import com.evrivex.nbmessage.model.ContactBean;
import com.evrivex.nbmessage.socket.ConnectionManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONObject;

/**
 * Subclasses supply the first page through showPage, the back icon through initBackIcon, and may
 * set mHomeUrl for the home button; the base class lifecycle drives initDate, initCustomFunction
 * and bindEvent.
 */
public abstract class BaseWebviewActivity extends BaseAppCompatActivity implements BaseWebViewContract.BaseWebView {

    @BindView(R.id.iv_back)
    public ImageView mIvBack;

    @BindView(R.id.iv_home)
    ImageView mIvHome;

    @BindView(R.id.iv_rerfesh)
    ImageView mIvRerfesh;

    @BindView(R.id.iv_setting)
    ImageView mIvSetting;

    @BindView(R.id.wv_content)
    WebView mWvContent;

    /**
     * Extra key read by initDate; an absent or empty value leaves mUrl as the empty string.
     */
    public static final String KEY_URL = "url";

    /**
     * Name under which the page script reaches the bridge object registered in addInterface.
     */
    private static final String JS_INTERFACE_NAME = "app";
    /**
     * Local error page; onReceivedError appends the failed address to it as a url query parameter.
     */
    private static String ERROR_PAGE = "file:///android_asset/web/404.html";
    /**
     * Appended to the WebView's default user agent in initWebSetting; the leading space keeps it
     * apart from the default string.
     */
    private static String USER_AGENT = " 8718/1.0.0";

    private JavaScriptInterface javaScriptInterface;
    private LocationListenner mLocationListenner;
    private MaterialDialog mLocationProgress;
    private MaterialDialog mShareProgress;
    private MaterialDialog mUploadProgress;

    private LocalBroadcastManager mLBM;
    private BroadcastReceiver mReceiver;
    private BroadcastReceiver mMsgReceiver;
    private MaterialDialog mChatProgress;

    private BaseWebViewImpl impl;

    /**
     * Always builds an intent for NoticeWebActivity, whatever class calls it. Being static with
     * two parameters, it does not replace the no-argument Activity.getIntent used in initDate.
     */
    public static Intent getIntent(Context context, String url) {
        Intent intent = new Intent(context, NoticeWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        intent.putExtras(bundle);
        return intent;
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mWvContent != null)
            mWvContent.onPause();
        if (mLBM != null) {
            if (mMsgReceiver != null)
                mLBM.unregisterReceiver(mMsgReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWvContent != null)
            mWvContent.onResume();

        // mSHAREMedia is set once a platform is picked on the share board; coming back to this
        // activity means the external app has handed control back, so the share progress dialog is
        // closed.
        if (mSHAREMedia != null) {
            if (mSHAREMedia == SHARE_MEDIA.WEIXIN
                    || mSHAREMedia == SHARE_MEDIA.WEIXIN_CIRCLE
                    || mSHAREMedia == SHARE_MEDIA.QQ
                    || mSHAREMedia == SHARE_MEDIA.QZONE
                    || mSHAREMedia == SHARE_MEDIA.SINA) {
                getShareProgress().dismiss();
            }
        }
        // Asks for a socket reconnect only when logged in, not yet connected and a phone number is
        // known; the connection itself is made by whoever listens for CONNECT_SCOKET.
        if (GlobalVar.login_stat) {
            if (!GlobalVar.sockect_conn) {
                String userId = GlobalVar.getGlobalUserInfo().getPhone();
                if (!StringUtil.isEmpty(userId) && mLBM != null)
                    mLBM.sendBroadcast(new Intent(BroadCmd.CONNECT_SCOKET));
            }
        }
        // Reading the badge and writing the same value back pushes the current unread count to the
        // page after the app was away.
        if (javaScriptInterface != null) {
            int count = javaScriptInterface.getBadge();
            javaScriptInterface.setBadge(count);
        }
        if (mLBM != null) {
            if (mMsgReceiver != null) {
                IntentFilter intentFilter = new IntentFilter(BroadCmd.NEWMSG_GET);
                mLBM.registerReceiver(mMsgReceiver, intentFilter);
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (mLBM != null) {
                if (mReceiver != null)
                    mLBM.unregisterReceiver(mReceiver);
            }
            if (mLBM != null) {
                if (mMsgReceiver != null)
                    mLBM.unregisterReceiver(mMsgReceiver);
            }
            // Location updates are unregistered and the location service stopped in case a
            // getLocation request is still waiting for a fix.
            if (javaScriptInterface != null) javaScriptInterface.onDestory();
            if (mLocationListenner != null) {
                LocationManager.getInstence().unRegisterListener(mLocationListenner);
                LocationManager.getInstence().stop();
            }
            // Loading empty HTML after stopLoading clears the page before destroy, so no script
            // keeps running against a bridge that is being torn down.
            mWvContent.stopLoading();
            mWvContent.loadData("", "text/html", "utf-8");
            mWvContent.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_base_webview;
    }

    @Override
    protected void destoryPre() {
        if (impl!=null){
            impl.onDestory();
        }
    }

    @Override
    protected void initDate() {
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // Any missing intent, missing extras or empty value ends with mUrl as the empty
                // string, never null.
                String url = intent.getStringExtra(KEY_URL);
                if (StringUtil.isEmpty(url)) {
                    mUrl = "";
                } else {
                    mUrl = url;
                }
            } else {
                mUrl = "";
            }
        } else {
            mUrl = "";
        }
        javaScriptInterface = new JavaScriptInterface(this);
        mLocationListenner = new LocationListenner();
        impl = new BaseWebViewImpl();
        // Binds this activity as the view of the presenter, so getUserInfo and getChatRoom results
        // come back through the callbacks at the end of the class.
        impl.setVM(this,new BaseWebViewModel());
        // initCustomFunction dereferences mLBM without a null check, so it relies on this
        // assignment having run first.
        mLBM= LocalBroadcastManager.getInstance(getActivity());
        initAppBar();
        initWebView();
        initWebSetting();
        initWebViewClient();
        initWebChromeClient();
        addInterface();
        showPage();
        initShare();
    }

    @Override
    protected void getDate() {

    }

    @Override
    protected void initCustomFunction() {
        mReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any component that sends this broadcast, including logout, makes every listening
                // instance clear the session and cookies.
                if (intent.getAction().equals(BroadCmd.LOGOUT_RSLT_GLOBAL_DIALOG)){
                    cleanHistory();
                }
            }
        };
        mLBM.registerReceiver(mReceiver,new IntentFilter(BroadCmd.LOGOUT_RSLT_GLOBAL_DIALOG));
        mMsgReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A new message triggers the same badge refresh as onResume, keeping the page's
                // count current while it is shown.
                if (intent.getAction().equals(BroadCmd.NEWMSG_GET)) {
                    if (javaScriptInterface != null) {
                        int count = javaScriptInterface.getBadge();
                        javaScriptInterface.setBadge(count);
                    }
                }
            }
        };
    }

    /**
     * 跳转到指定权限页面url
     */
    protected abstract void showPage();


    @Override
    protected void bindEvent() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mIvHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(mHomeUrl);
            }
        });
        mIvRerfesh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWvContent.reload();
            }
        });
        mIvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),SettingsActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        boolean status = canBackFrontPage();
        if (status) {
            loadUrl(mUrl);
        } else {
            finish();
        }
    }

    /**
     * Number of photos in the current upload batch; checkUpPic compares it with the completion
     * count to know when the batch is done.
     */
    private int mPicSelected = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with request code 233 and data start a photo batch; every
        // result, successful or not, is still handed to the share SDK below.
        if (resultCode == RESULT_OK) {
            if (requestCode == 233 && data != null) {
                ArrayList<String> picArray = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                getUploadProgress().dismiss();
                if (null != picArray) {
                    if (picArray.size() > 0) {
                        // Counters are reset before any upload starts, so completions from this
                        // batch count from zero. Each photo is compressed and uploaded
                        // independently and may finish in any order.
                        currenPictIndex = 0;
                        mPicSelected = picArray.size();
                        getUploadProgress().show();
                        for (int i = 0; i < picArray.size(); i++)
                            upload(picArray.get(i));
                    }
                }
            }
        }
        /** attention to this below ,must add this**/
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mShareAction != null) {
            mShareAction.close();
        }
    }

    /**
     * Completion count for the current photo batch; worker threads and compression callbacks raise
     * it under the activity's lock.
     */
    int currenPictIndex = 0;

    /**
     * Compresses one photo and, on success, uploads it on a new thread. The page gets status 1
     * once compression is done and status 2 with the server's data string, or an empty string on
     * any failure. Every path, success or failure, raises currenPictIndex exactly once and then
     * calls checkUpPic.
     */
    private void upload(String filepath) {
        ECompress.init(NBApp.getAppContext().get())
                .setGrade(3)
                .setIsSave(true)
                .loadFile(new File(filepath))
                .setListener(new ECompress.OnCompressListener() {
                    @Override
                    public void onSuccess(final File mFile) {
                        ELog.e("压缩成功", mFile.getAbsolutePath());
                        javaScriptInterface.updateUploadPictureStatus(1, "");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The response is parsed as JSON and its data field is what
                                    // the page receives; a missing field throws and is reported as
                                    // a failed upload.
                                    String rlst = uploadPic(mFile);
                                    JSONObject jo = new JSONObject(rlst);
                                    String resp = jo.getString("data");
                                    if (StringUtil.isEmpty(resp)) {
                                        resp = "";
                                        EToastUtils.makeText(getActivity(),
                                                "上传失败");
                                    }
                                    javaScriptInterface.updateUploadPictureStatus(2, resp);
                                } catch (Exception e) {
                                    EToastUtils.makeText(getActivity(), "上传失败");
                                    javaScriptInterface.updateUploadPictureStatus(2, "");
                                }
                                synchronized (BaseWebviewActivity.this) {
                                    currenPictIndex++;
                                }
                                checkUpPic();
                            }
                        }).start();
                    }

                    @Override
                    public void onFailed(String msg) {
                        EToastUtils.makeText(getActivity(), "上传失败");
                        javaScriptInterface.updateUploadPictureStatus(2, "");
                        synchronized (BaseWebviewActivity.this) {
                            currenPictIndex++;
                        }
                        checkUpPic();
                    }
                }).start();
    }

    /**
     * Closes the upload dialog once every photo of the batch has reported. With 3 photos,
     * mPicSelected is 3 and the dialog closes when the third completion brings currenPictIndex to
     * 3. A value of 0 means no batch is running. The dismiss is posted because this can run on a
     * worker thread.
     */
    private void checkUpPic() {
        if (mPicSelected != 0) {
            if (mPicSelected == currenPictIndex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getUploadProgress().dismiss();
                    }
                });
            }
        }
    }

    /**
     * Sends the file as a Base64 string together with its detected type in a SOAP call to the
     * upload endpoint and returns the raw response text; it blocks, so it must run off the UI
     * thread.
     */
    private String uploadPic(File mFile) throws Exception {
        String URL = GlobalVar.UPLOAD_URL + "?op=UploadPictureOrFileFromByte";
        QueryUploadUtil queryUtil =
                new QueryUploadUtil(
                        "http://tempuri.org/",
                        "UploadPictureOrFileFromByte",
                        URL,
                        SoapFileUtil.getBase64String(mFile),
                        SoapFileUtil.getFileType(mFile.getAbsolutePath()));
        return queryUtil.call();
    }


    private void initAppBar() {
        initBackIcon();
    }

    protected abstract void initBackIcon();

    private void initWebView() {
    }

    private void initWebSetting() {
        // Touch focus is requested so that form fields in the page can take keyboard input.
        WebSettings webSettings = mWvContent.getSettings();
        mWvContent.requestFocusFromTouch();
        //加载Js
        webSettings.setJavaScriptEnabled(true);
        // The user agent is read, extended and logged; pages can detect the app from the suffix.
        String ua = webSettings.getUserAgentString();
        webSettings.setUserAgentString(ua + USER_AGENT);
        String newUa = webSettings.getUserAgentString();
        ELog.e("userAgentString", newUa);
        //加载插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //加载优化
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        //缓存相关
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The application cache is kept under the app's private cache directory.
        webSettings.setAppCacheEnabled(true);
        String appCacheDir = this.mWvContent.getContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        // Automatic image loading is switched on only from KitKat; older versions keep it off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        webSettings.setDefaultTextEncodingName("UTF-8");
    }

    private void initWebViewClient() {
        // Every link the page follows goes through this client, and both branches return true, so
        // the WebView never navigates on its own. In-portal pages go through loadUrl and enter the
        // history list.
        mWvContent.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the portal's own pages open here, where the bridge is; other sites go to the browser.
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(HttpInterface.Document.HOME_PAGE).getHost())) {
                    try {
                        // A scheme no installed app can handle raises ActivityNotFoundException,
                        // which only produces a toast.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        EToastUtils.makeText("无法打开该链接");
                    }
                    return true;
                }
                loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                try {
                    // Other components can wait for this broadcast to know that a page has
                    // finished loading; a failure to send is only printed so the super call still
                    // runs.
                    if (mLBM != null) {
                        Intent intent = new Intent(BroadCmd.WEB_PAGE_LOAD_FINISH);
                        mLBM.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The failing address is taken out of the Back history and the error page is
                // loaded through loadUrl with that address as its url parameter, so the error page
                // itself is recorded in its place.
                mUrlsCollection.remove(mUrl);
                loadUrl(ERROR_PAGE+"?url="+mUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Reject pages whose certificate fails validation
                handler.cancel();
            }
        });
    }

    private void initWebChromeClient() {

        mWvContent.setWebChromeClient(new WebChromeClient() {

            private Bitmap mDefaultVideoPoster;

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                EToastUtils.makeText(message);
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                // The poster bitmap is decoded once on first request and the same instance is
                // returned afterwards.
                if (mDefaultVideoPoster == null) {
                    mDefaultVideoPoster = BitmapFactory.decodeResource(getResources(), R.drawable.icon_new_img_defaule);
                    return mDefaultVideoPoster;
                } else {
                    return mDefaultVideoPoster;
                }
            }
        });
    }

    /**
     * Address of the page last loaded through loadUrl; canBackFrontPage rewrites it when stepping
     * back.
     */
    protected String mUrl = "";
    protected String mHomeUrl = "";
    /**
     * Back history for onBackPressed: each address appears once, in the order it was first loaded,
     * and the last entry is the current page.
     */
    private List<String> mUrlsCollection = new ArrayList<>();//存取网址的集合

    private ShareAction mShareAction;
    private UMShareListener mShareListener;//分享的监听
    /**
     * Platform picked on the share board; onResume uses it to close the share progress dialog when
     * control comes back from the external app.
     */
    private SHARE_MEDIA mSHAREMedia;

    private void initShare() {
        // The listener reports success, failure and cancel back to the page through shareCallback.
        mShareListener = new CustomShareListener(this);
        // The share board offers exactly these five platforms; umSharePage adds the click handler
        // and opens it.
        mShareAction = new ShareAction(this).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
        );
    }

    @SuppressLint("JavascriptInterface")
    private void addInterface() {
        // Exposes the JavaScriptInterface methods to page script under the name app; it must run
        // before the first page loads.
        mWvContent.addJavascriptInterface(javaScriptInterface, JS_INTERFACE_NAME);
    }

    /**
     * Posts to the UI thread because WebView calls must be made there, so callers on any thread
     * may use it.
     */
    public void loadUrl(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Page callbacks are not pages: they stay out of mUrl and the Back history.
                    if (url.startsWith("javascript:")) {
                        mWvContent.loadUrl(url);
                        return;
                    }
                    // mUrl is updated before the WebView null check, so it changes even when
                    // nothing is loaded.
                    mUrl = StringUtil.removeEmpty(url);
                    if (mWvContent != null) {
                        mWvContent.loadUrl(mUrl);
                        // The scan keeps each address once. With history [A, B], loading A again
                        // leaves the list as [A, B] while mUrl becomes A.
                        boolean hitCache = false;
                        for (String urlval : mUrlsCollection) {
                            if (urlval.equals(mUrl)) {
                                hitCache = true;
                                break;
                            }
                        }
                        if (!hitCache) {
                            // MyTask.aspx pages are never recorded, so Back from one of them drops
                            // the entry before it and loads the page before that.
                            if (!mUrl.contains("MyTask.aspx"))
                                mUrlsCollection.add(mUrl);
                        }
                    }
                    ELog.e(TAG, "正在加载网址: " + url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pops the current page and reports whether an earlier page is left, leaving mUrl set to that
     * page or to the empty string. With [A] it empties the list and returns false; with an empty
     * list it returns false and leaves mUrl unchanged.
     */
    public boolean canBackFrontPage() {
        boolean rslt = false;
        if (mUrlsCollection.size() > 0) {
            mUrlsCollection.remove(mUrlsCollection.size() - 1);
            if (mUrlsCollection.size() > 0) {
                rslt = true;
                mUrl = mUrlsCollection.get(mUrlsCollection.size() - 1);
            } else {
                rslt = false;
                mUrl = "";
            }
        }
        return rslt;
    }

    /**
     * Only the first path is used. A null or empty array or an empty first path sends status 2
     * with an empty result at once, without showing the progress dialog.
     */
    public void uploadFile(final String[] filePath) {
        if (filePath == null || filePath.length < 1 || filePath[0] == null || filePath[0].length() < 1) {
            javaScriptInterface.updateUploadFileStatus(2, "");
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getUploadProgress().show();
            }
        });
        // Status 1 tells the page that the upload has started; status 2 follows with the server's
        // data string, or an empty string after any failure.
        javaScriptInterface.updateUploadFileStatus(1, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String URL = GlobalVar.UPLOAD_URL + "?op=UploadPictureOrFileFromByte";
                    QueryUploadUtil queryUtil =
                            new QueryUploadUtil(
                                    "http://tempuri.org/",
                                    "UploadPictureOrFileFromByte",
                                    URL,
                                    SoapFileUtil.getBase64String(new File(filePath[0])),
                                    SoapFileUtil.getFileType(filePath[0]));
                    String result = new JSONObject(queryUtil.call()).getString("data");
                    if (StringUtil.isEmpty(result)) {
                        result = "";
                        EToastUtils.makeText(getActivity(), "上传失败");
                    }
                    javaScriptInterface.updateUploadFileStatus(2, result);
                } catch (Exception e) {
                    EToastUtils.makeText(getActivity(), "上传失败");
                    javaScriptInterface.updateUploadFileStatus(2, "");
                }
                // The dialog is closed on both success and failure paths, posted to the UI thread
                // because this runs on the worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getUploadProgress().dismiss();
                    }
                });
            }
        }).start();
    }


    /**
     * Starts a one-shot location request: the listener stops the service and unregisters itself on
     * the first fix it receives.
     */
    public void getLocation() {
        getLocationProgress().show();
        LocationManager.getInstence().registerListener(mLocationListenner);
        LocationManager.getInstence().start();
    }


    /**
     * Hands one location fix to the page and to the local location store.
     */
    private class LocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLocationProgress().dismiss();
                }
            });
            // Unregisters and stops after any callback, so a single result, even null, ends the
            // request.
            LocationManager.getInstence().unRegisterListener(mLocationListenner);
            LocationManager.getInstence().stop();
            if (bdLocation != null) {
                double lat = bdLocation.getLatitude();
                double lon = bdLocation.getLongitude();
                ELog.e(lat + "------------------" + lon);
                // Coordinates within 1e-8 of zero on both axes count as a failed fix: (0.0, 0.0)
                // only shows a toast, while (30.5, 120.1) is stored and sent to the page.
                if (Math.abs(lat) < 0.00000001 && Math.abs(lon) < 0.00000001) {
                    EToastUtils.makeText("定位失败");
                } else {
                    try {
                        LocationDB locationDB = new LocationDB();
                        LatLng ll = new LatLng(lat, lon);
                        locationDB.addLocation(ll);
                    } catch (Exception e) {
                        ELog.e(e.getLocalizedMessage());
                    }
                    // Longitude comes before latitude here, followed by the fix time in
                    // milliseconds.
                    javaScriptInterface.setLocation(lon, lat, System.currentTimeMillis());
                }
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    }

    /**
     * Each call replaces the board's click handler, so the most recent title, text, image and link
     * are the ones shared. Picking a platform records it in mSHAREMedia and starts a separate
     * share with the shared listener.
     */
    public void umSharePage(final String shareIM, final String title, final String shareText, final String shareURL) {

        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);

        mShareAction.setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                mSHAREMedia = share_media;
                UMWeb web = new UMWeb(shareURL);
                web.setThumb(new UMImage(getActivity(), shareIM));
                web.setTitle(title);
                web.setDescription(shareText);
                new ShareAction(getActivity())
                        .setPlatform(share_media)
                        .withMedia(web)
                        .setCallback(mShareListener)
                        .share();
            }
        });


        mShareAction.open(config);
    }


    /**
     * The weak reference is used only as the toast context; the other calls reach the activity
     * through the inner-class link.
     */
    private class CustomShareListener implements UMShareListener {

        private WeakReference<BaseWebviewActivity> mActivity;

        private CustomShareListener(BaseWebviewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // Shows the share progress dialog; it is closed by any of the three result callbacks
            // or by onResume.
            getShareProgress().show();
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (javaScriptInterface != null) {
                // The page receives 1 for success, 2 for error and 0 for cancel.
                javaScriptInterface.shareCallback(1);
                EToastUtils.makeText(mActivity.get(),platform + " 分享成功啦");
            }
            getShareProgress().dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ELog.e(t.getLocalizedMessage());
            if (javaScriptInterface != null) {
                javaScriptInterface.shareCallback(2);
            }
            EToastUtils.makeText(mActivity.get(),platform + " 分享失败啦");
            getShareProgress().dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (javaScriptInterface != null) {
                javaScriptInterface.shareCallback(0);
            }
            EToastUtils.makeText(platform + " 分享取消了");
            getShareProgress().dismiss();
        }
    }

    /**
     * Network errors and failed responses are ignored without any message. On a response, the
     * download dialog opens only when the flag is true and the target version is higher than the
     * installed one; otherwise the user is told the app is up to date.
     */
    public void checkVersion() {
        ApkUpdateManager.checkVersion(new ApkUpdateManager.checkCallBack() {
            @Override
            public void onHttpError(Exception ex) {

            }

            @Override
            public void onResponseFail(String errorInfo) {

            }

            @Override
            public void onResponse(final boolean b) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (b && ApkUpdateManager.singleton().getTargetVersion() > ApkUpdateManager.singleton().getNowVersion()) {
                            startActivity(new Intent(getActivity(), DownLoadDialogActivity.class));
                        } else {
                            EToastUtils.makeText("当前已是最新版本");
                        }
                    }
                });

            }
        });
    }

    /**
     * Each progress dialog is built on first use and then reused for the life of the activity.
     */
    private MaterialDialog getLocationProgress() {
        if (mLocationProgress == null)
            mLocationProgress = DialogFactory.getUnkonwProgressDialog(getActivity(), "定位", "定位中,请稍等...", true);
        return mLocationProgress;
    }

    private MaterialDialog getShareProgress() {
        if (mShareProgress == null)
            mShareProgress = DialogFactory.getUnkonwProgressDialog(getActivity(), "分享", "分享中,请稍等...", true);
        return mShareProgress;
    }

    private MaterialDialog getUploadProgress() {
        if (mUploadProgress == null)
            mUploadProgress = DialogFactory.getUnkonwProgressDialog(getActivity(), "上传", "上传中,请稍等...", false);
        return mUploadProgress;
    }

    private MaterialDialog getChatProgress() {
        if (mChatProgress == null)
            mChatProgress = DialogFactory.getUnkonwProgressDialog(getActivity(), "进入客服室", "进入中,请稍等...", false);
        return mChatProgress;
    }

    /**
     * Begins the chat flow: the presenter loads the user, then getUserInfoScuuessed either sends
     * the user to set a nickname or asks for a chat room, and getChatRoomSuccessed opens the chat.
     * The progress dialog stays up until one of these callbacks closes it.
     */
    public void openChat() {
        String phone = GlobalVar.getGlobalUserInfo().getPhone();
        if (StringUtil.isEmpty(phone)) {
            EToastUtils.makeText("尚未登录,请先登录");
            return;
        }
        getChatProgress().show();
        impl.getUserInfo(GlobalVar.getGlobalUserInfo().getPhone());
    }

    /**
     * The logout work itself happens in the receivers of this broadcast, including this activity's
     * own, which call cleanHistory.
     */
    public void logout(){
        LocalBroadcastManager
                .getInstance(getActivity())
                .sendBroadcast(new Intent(BroadCmd.LOGOUT_RSLT_GLOBAL_DIALOG));
    }


    /**
     * Drops the login state: ends the chat connection, clears notifications, replaces the global
     * user with an empty LoginBean and removes all WebView cookies so the portal session ends too.
     */
    public void cleanHistory() {

        ConnectionManager.logout();
        GlobalVar.login_stat = false;
        GlobalVar.notifyManager.cancelAll();
        GlobalVar.sockect_conn = false;
        ConnectionManager.close();
        GlobalVar.setGlobalUserInfo(new LoginBean());
        if (mWvContent != null) {
            // createInstance is called before the cookie calls and sync is called last, so the
            // removals are written out.
            CookieSyncManager cookieSyncManager = CookieSyncManager
                    .createInstance(mWvContent.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            cookieSyncManager.sync();

        }
    }


    @Override
    public void getUserInfoScuuessed(ContactBean data) {
        LoginBean userBean = GlobalVar.getGlobalUserInfo();
        if (StringUtil.isEmpty(userBean.getNickName())) {
            getChatProgress().dismiss();
            Bundle bundle = new Bundle();
            bundle.putSerializable(BundleConstant.KEY_USER, data);
            bundle.putBoolean(BundleConstant.KEY_USER_HAVE_NICK, false);
            RouterService.goToUserSettingActivity(this, bundle);
        } else {
            impl.getChatRoom(GlobalVar.getGlobalUserInfo().getPhone(),
                    userBean.getChatSign());
        }
    }

    @Override
    public void getUserInfoError(String errorMsg) {
        getChatProgress().dismiss();
        EToastUtils.makeText(errorMsg);
    }

    @Override
    public void getChatRoomSuccessed(ChatListBean data) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(BundleConstant.KEY_CHAT, data);
        RouterService.goToChatActivity(this, bundle);
        getChatProgress().dismiss();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BroadCmd.CONNECT_SCOKET));
    }

    @Override
    public void getChatRoomError(String errorMsg) {
        getChatProgress().dismiss();
        EToastUtils.makeText(errorMsg);
    }
}
