/*
 * Bridges a page loaded in a BaseWebviewActivity to native features. The page calls the
 * JavascriptInterface-annotated methods, and the un-annotated update and set methods push results
 * back by loading "javascript:" URLs that call page functions of the same name. Upload requests
 * store the page's task id in a field so a later status update can be tagged with it, and picture
 * and file uploads each keep their own id. The activity reference is held until onDestory clears
 * it. Phone and channel are read from, and written to, GlobalVar's shared user record.
 */
package com.evrivex.nbenterprise.activity.ui.webview.js;

import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.dorremex.easysourcesdk.global.HttpInterface;
import com.dorremex.easysourcesdk.model.LoginBean;
import com.dorremex.easysourcesdk.router.RouterService;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.evrivex.nbenterprise.activity.ui.webview.BaseWebviewActivity;
import com.evrivex.nbenterprise.model.PhoneInfoBean;
import com.evrivex.nbmessage.db.ChatMsgDB;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import me.iwf.photopicker.PhotoPicker;

import okhttp3.Call;

/**
 * 功能：JS接口<br>
 */

public class JavaScriptInterface {
    /**
     * Host activity that most calls delegate to; calls that check it for null do nothing after
     * onDestory has cleared it.
     */
    private BaseWebviewActivity mActivity;

    /**
     * 上传图片的任务Id
     */
    private String mPicUploadTaskId;
    /**
     * 上传文件的任务Id
     */
    private String mFileUploadTaskId;

    /**
     * Task ids start empty, so a status update sent before any upload request formats an empty id
     * rather than the text null.
     */
    public JavaScriptInterface(BaseWebviewActivity context) {
        mPicUploadTaskId = "";
        mFileUploadTaskId = "";
        mActivity = context;
    }

    public void onDestory() {
        if (null != mActivity) {
            mActivity = null;
        }
    }

    /**
     * 绑定手机号
     *
     * @param mobile
     */
    @JavascriptInterface
    public void bind(String mobile) {
        // Null, empty and the literal text "undefined" are all ignored, leaving the stored phone
        // untouched.
        if (mobile == null || mobile.length() == 0 || mobile.equals("undefined")) {
            return;
        }
        //更新本地用户手机号
        LoginBean user = GlobalVar.getGlobalUserInfo();
        user.setPhone(mobile);
        GlobalVar.setGlobalUserInfo(user);
        // Re-reads the shared record after saving, and the channel check below runs on the record
        // as re-read.
        user = GlobalVar.getGlobalUserInfo();

        //提交渠道信息
        if (StringUtil.isEmpty(user.getChannel())) {
            return;
        }
        // Reports phone, channel and platform to the bind endpoint; both callbacks are empty, so
        // the reply and any error are ignored.
        OkHttpUtils.get()
                .url(HttpInterface.Document.BIND)
                .addParams("mobile", mobile)
                .addParams("channelId", user.getChannel())
                .addParams("platform", GlobalVar.PHONE_PLATFORM)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }
                });
    }

    /**
     * 获取手机号
     *
     * @return phone
     */
    @JavascriptInterface
    public String getMobile() {
        return StringUtil.removeEmpty(GlobalVar.getGlobalUserInfo().getPhone(), "");
    }

    /**
     * 获取用户手机,渠道Id,平台
     */
    @JavascriptInterface
    public String getChannelId() {
        LoginBean user = GlobalVar.getGlobalUserInfo();
        // Packs phone, channel and platform into one JSON string so the page gets all three from a
        // single string return value.
        PhoneInfoBean phoneInfo = new PhoneInfoBean(user.getPhone(), user.getChannel(), GlobalVar.PHONE_PLATFORM);
        return JSON.toJSONString(phoneInfo);
    }

    /**
     * 上传照片
     *
     * @param maxNum 最大可选数
     * @param taskId 任务Id
     */
    @JavascriptInterface
    public void uploadPicture(int maxNum, String taskId) {
        // Stored before the picker opens so that updateUploadPictureStatus can tag its result with
        // this task.
        mPicUploadTaskId = taskId;
        PhotoPicker.builder()
                .setPhotoCount(maxNum)
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(true)
                .start(mActivity, 233);
    }

    /**
     * 更新图片上传状态
     *
     * @param status 上传状态
     * @param urls   图片的远程路径
     */
    public void updateUploadPictureStatus(int status, String urls) {
        // For task "t1", status 1 and urls "a.jpg", this loads
        // javascript:updateUploadPictureStatus('t1',1,'a.jpg'); the status goes in unquoted as a
        // number, while the id and urls are quoted.
        mActivity.loadUrl(String.format("javascript:updateUploadPictureStatus('%s',%s,'%s')", mPicUploadTaskId, status, urls));
    }

    /**
     * 上传文件
     *
     * @param taskId 任务Id
     */
    @JavascriptInterface
    public void uploadFile(String taskId) {
        mFileUploadTaskId = taskId;
        final DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        // The picker is rooted at /sdcard and falls back to it on error; null extensions allow any
        // file type.
        properties.root = new File("/sdcard");
        properties.error_dir = new File("/sdcard");
        properties.offset = new File("/sdcard");
        properties.extensions = null;

        final FilePickerDialog dialog = new FilePickerDialog(mActivity, properties);
        dialog.setPositiveBtnName("选择");
        dialog.setNegativeBtnName("取消");
        dialog.setTitle("选择一个文件");
        dialog.show();
        // Selected paths go to the activity's uploadFile, and the listener then removes itself so
        // one dialog delivers a selection only once.
        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                if (null != mActivity) {
                    mActivity.uploadFile(files);
                }
                dialog.setDialogSelectionListener(null);
            }
        });
    }

    /**
     * 更新文件上传状态
     *
     * @param status 上传状态
     * @param url    文件的远程路径
     */
    public void updateUploadFileStatus(int status, String url) {
        // Same format as the picture update, but it uses the file task id stored by uploadFile.
        mActivity.loadUrl(String.format("javascript:updateUploadFileStatus('%s',%s,'%s')", mFileUploadTaskId, status, url));
    }

    /**
     * 获取位置
     */
    @JavascriptInterface
    public void getLocation() {
        // Asks the activity for a position and logs the call; nothing is returned to the page from
        // here.
        if (null != mActivity) {
            mActivity.getLocation();
            ELog.e("getLocation");
        }
    }

    /**
     * 设置位置
     *
     * @param lng    经度
     * @param lat    纬度
     * @param getTime       获得时间戳
     */
    public void setLocation(double lng, double lat, long getTime) {
        // For lng 120.5, lat 30.25 and time 1000, this loads
        // javascript:setLocation(120.5,30.25,1000).
        mActivity.loadUrl(String.format("javascript:setLocation(%s,%s,%s)", lng, lat, getTime));
    }

    /**
     * 打开一个新的activity
     *
     * @param url 链接
     */
    @JavascriptInterface
    public void openNewTab(String url) {
        // Opens the URL in a new web activity whose intent is built by
        // BaseWebviewActivity.getIntent.
        mActivity.startActivity(BaseWebviewActivity.getIntent(mActivity, url));
    }

    /**
     * 分享
     *
     * @param shareImg       分享图片的远程路径
     * @param shareTitle     分享标题
     * @param shareIntro     分享描述
     * @param shareUrl       分享地址
     */
    @JavascriptInterface
    public void sharePage(String shareImg, String shareTitle, String shareIntro, String shareUrl) {
        if (null != mActivity) {
            mActivity.umSharePage(shareImg, shareTitle, shareIntro, shareUrl);
        }
    }

    /**
     * 分享的反馈
     *
     * @param status 分享状态
     */
    public void shareCallback(int status) {
        if (null != mActivity) {
            mActivity.loadUrl(String.format("javascript:shareCallback(%s)", status));
        }
    }

    /**
     * 检查当前版本号
     */
    @JavascriptInterface
    public void checkVersion() {
        if (null != mActivity) {
            mActivity.checkVersion();
        }
    }

    /**
     * 进入会话列表
     */
    @JavascriptInterface
    public void openChat() {
        if (null != mActivity) {
            mActivity.openChat();
        }
    }

    /**
     * 获取徽章数字
     */
    @JavascriptInterface
    public int getBadge() {
        // The count stays 0 when the activity is gone or no phone is stored; otherwise it is read
        // from the local chat message database for that phone.
        int unReadCount = 0;
        if (null != mActivity) {
            LoginBean user = GlobalVar.getGlobalUserInfo();
            String phone = user.getPhone();
            if (!StringUtil.isEmpty(phone)) {
                unReadCount = new ChatMsgDB().getUnreadCount(phone);
            }
        }
        return unReadCount;
    }

    /**
     * 设置徽章数字
     */
    public void setBadge(int num) {
        if (null != mActivity) {
            mActivity.loadUrl(String.format("javascript:setBadge(%s)", num));
        }
    }

    /**
     * 注销
     */
    @JavascriptInterface
    public void logout() {
        if (null != mActivity) {
            mActivity.logout();
        }
    }

    /**
     * 二维码扫描
     */
    @JavascriptInterface
    public void scanQRCode() {
        if (null != mActivity) {
            // The scanner is started with no extra data.
            RouterService.goToQRActivity(mActivity, null);
        }
    }

}
