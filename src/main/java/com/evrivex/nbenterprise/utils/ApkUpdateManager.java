/*
 * Keeps one shared record of the newest app release and downloads and installs it. checkVersion
 * fetches the release data from the server and passes it to saveUpdateInfo, which writes it both
 * to the MPrefer store and to in-memory fields; the getters reread the store only while a field
 * still holds its unset value. download(boolean) compares the installed and target versions and
 * checks for a finished file, then may start a DownloadApkThread. That thread posts its progress
 * to mHandler, which fans each event out to every registered UploadListener and resets the shared
 * threadStatus and isCancel flags. installApk opens the saved file once its size matches the
 * advertised size.
 */
package com.evrivex.nbenterprise.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easylinkingutils.utils.EToastUtils;
import com.dorremex.easylinkingutils.utils.NetworkUtils;
import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easysourcesdk.global.HttpInterface;
import com.evrivex.nbenterprise.activity.application.NBApp;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APK自动更新的一个控制器
 */
public class ApkUpdateManager {

    /**
     * Name of the MPrefer store that holds the keys below; those values outlive the process,
     * unlike the cached fields.
     */
    private static final String fileName = "upload";//配置文件名
    private static final String key_isNecessary = "necessary";//是否强制升级
    private static final String key_version = "version";//最新版本号
    private static final String key_message = "message";//更新内容
    private static final String key_apkSize = "apkSize";//安装包空间大小
    private static final String key_download_address = "downUrl"; //下载地址
    private static final String key_autoUpload = "autoUpload";//是否自动更新
    private static final String key_apkName = "apk_name";//apk名字

    /**
     * Message codes that the download thread posts to mHandler; each handleMessage branch turns
     * one of them into listener calls.
     */
    private static final int DOWNLOAD_START = 1;//开始下载
    private static final int DOWNLOAD_ING = 2;//下載中
    private static final int DOWNLOAD_FINISH = 3;//下载完成
    private static final int DOWNLOAD_FAIL = 4;//下载失败
    private static final int DOWNLOAD_CANCEL = 5;//手动停止下载
    private static final int DEFAULT = 0;//默认未操作

    /**
     * The one shared instance. singleton() creates it on the first call, and that also fixes
     * context and mPrefer.
     */
    private static ApkUpdateManager manager = null;
    /**
     * Always the application context, never an Activity, so startInstallApk has to add
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context = NBApp.getAppContext().get();
    private MPrefer mPrefer = new MPrefer(context, fileName);

    /**
     * Each cache below has an unset value (0, -1 or an empty string); its getter reloads the field
     * only while it holds that value.
     */
    private int nowVersion = 0;
    private String targetName = "";
    private int targetVersion = -1;
    private String targetMessage = "";
    private boolean targetIsNecessary;
    private int targetApkSize = -1;
    private String targetDownloadUrl = "";
    private String targetLocalAddress = "";
    /**
     * Static, so every caller reads the same state; it is true while a download thread is meant to
     * be running, and download() uses it to refuse a second thread.
     */
    private static boolean threadStatus = false;
    /**
     * Checked by the worker after each written chunk. cancel() sets it, download(boolean) clears
     * it, and a finished or failed download sets it again.
     */
    private static boolean isCancel = false;
    /**
     * Remembers whether the current download was started by the user; the worker uses it to decide
     * whether losing Wi-Fi aborts the download.
     */
    private boolean isUserClick = false;
    private DownloadApkThread downloadApkThread;


    private ApkUpdateManager() {
    }

    /**
     * Creates the instance on the first call, then always returns that same object.
     */
    public static ApkUpdateManager singleton() {
        if (manager == null) {
            manager = new ApkUpdateManager();
        }
        return manager;
    }

    /**
     * 保存更新的相关信息到本地
     *
     * @param msg            更新内容
     * @param isNecessary    是否强制升级
     * @param version        最新的版本
     * @param apkSize        安装包的大小
     * @param downloadAdress 下载地址
     */
    public void saveUpdateInfo(int version, String msg, boolean isNecessary, int apkSize, String downloadAdress) {
        // The file name is the version number after a fixed prefix, so version 13 gives a
        // prefix-plus-"13" file with no extension. checkLocalApk and the worker both look for the
        // file under this name.
        String apkName = "生意帮-" + version;
        mPrefer.save(key_apkName, apkName);
        targetName = apkName;

        // Each value is written to the store and to its field, so the getters return the new value
        // at once instead of a stale stored one.
        mPrefer.save(key_version, version);
        targetVersion = version;

        mPrefer.save(key_message, msg);
        targetMessage = msg;

        mPrefer.save(key_isNecessary, isNecessary);
        targetIsNecessary = isNecessary;

        mPrefer.save(key_apkSize, apkSize);
        targetApkSize = apkSize;

        mPrefer.save(key_download_address, downloadAdress);
        targetDownloadUrl = downloadAdress;
    }


    /**
     * Gets the result of checkVersion: a network failure, a parsed reply carrying its activate
     * flag, or a server message or parse error.
     */
    public interface checkCallBack {
        void onHttpError(Exception e);

        void onResponse(boolean is);

        void onResponseFail(String msg);
    }

    /**
     * 向服务器请求最新版本信息并保存到本地
     *
     * @param callBack
     */
    public static void checkVersion(final checkCallBack callBack) {
        // Static, and it runs asynchronously; the singleton is updated only inside the response
        // callback.
        OkHttpUtils.get().url(HttpInterface.Document.GET_ANDROID_VERSION_INFO)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call request, Exception e, int id) {
                if (callBack != null) callBack.onHttpError(e);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Only a reply with status 10001 is parsed and saved; any other status sends
                    // the server's "msg" text to onResponseFail.
                    if (object.getInt("status") == 10001) {
                        JSONObject dataJson = object.getJSONObject("data");
                        boolean isNecessary = false;
                        boolean activate = true;
                        // activate defaults to true and becomes false only when the field is
                        // non-empty and not exactly "true".
                        String tAct = dataJson.getString("activate");
                        if (!StringUtil.isEmpty(tAct)) {
                            activate = tAct.equals("true");
                        }
                        String apkAddress = dataJson.getString("apkAddress");
                        String tAs = dataJson.getString("apkSize");
                        int apkSize = 0;
                        // An apkSize that is not a number is saved as 0, so no real file will
                        // match it in checkLocalApk or in the worker's length check.
                        try {
                            apkSize = Integer.valueOf(tAs);
                        } catch (Exception e) {
                        }
                        String versionID = dataJson.getString("versionID");
                        String versionNote = dataJson.getString("versionNote");

                        // isNecessary is always false here. A versionID that is not a number
                        // throws NumberFormatException, which the JSONException handler does not
                        // catch.
                        ApkUpdateManager.singleton().saveUpdateInfo(Integer.valueOf(versionID), versionNote, isNecessary, apkSize, apkAddress);
                        if (callBack != null) callBack.onResponse(activate);
                    } else {
                        if (callBack != null) {
                            callBack.onResponseFail(object.getString("msg"));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onResponseFail("数据解析错误");
                    }
                }

            }
        });
    }

    /**
     * 读取上一次配置文件内容
     * 该内容与本次检测的更新内容无关
     * 该内容只决定是否自动更新
     *
     * @return
     */
    public boolean isAutoUpload() {
        // Reads the stored flag, which defaults to false; download(false) starts a download only
        // when this is true.
        return mPrefer.readBoolean(key_autoUpload, false);
    }

    /**
     * 设置本次的所有内容是否由操作者操作进行自动检测更新
     *
     * @param autoUpload true(在辕音下载完毕后，自动更新)/false(等待操作后进行更新)(默认{false})
     */
    public void setAutoUpload(boolean autoUpload) {
        mPrefer.save(key_autoUpload, autoUpload);
    }

    /**
     * 读取当前正在对应的apk版本
     */
    public int getNowVersion() {
        // Asks PackageManager only while the cache is 0. A failed lookup leaves 0, so the next
        // call asks again.
        if (nowVersion == 0) {
            try {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                nowVersion = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                nowVersion = 0;
            }
        }
        return nowVersion;
    }

    /**
     * 读取最新的版本号
     */
    public int getTargetVersion() {
        // -1 means not loaded in this process; a stored version then replaces it, and
        // getVersionStatus treats a value that stays -1 as BAD.
        if (targetVersion == -1) {
            targetVersion = mPrefer.readInt(key_version);
        }
        return targetVersion;
    }

    /**
     * 读取本次操作中的更新内容
     */
    public String getTargetMessage() {
        if (targetMessage.isEmpty()) {
            targetMessage = mPrefer.readString(key_message);
        }
        return targetMessage;
    }

    /**
     * 获取此次更新是否是强制的
     *
     * @return
     */
    public boolean isTargetIsNecessary() {
        // Not read back from the store, so it holds only what saveUpdateInfo set in this process
        // and is false before that.
        return targetIsNecessary;
    }

    /**
     * 读取下载包的大小
     *
     * @return
     */
    public int getTargetApkSize() {
        if (targetApkSize == -1) {
            targetApkSize = mPrefer.readInt(key_apkSize);
        }
        return targetApkSize;
    }

    /**
     * 读取下载地址
     */
    public String getTargetDownloadUrl() {
        // Reloaded from the store while empty, so a download in a later session can still find the
        // URL saved earlier.
        if (targetDownloadUrl.isEmpty()) {
            targetDownloadUrl = mPrefer.readString(key_download_address);
        }
        return targetDownloadUrl;
    }

    /**
     * 获取apk名
     *
     * @return
     */
    public String getTargetName() {
        // The name is never rebuilt from the version. If saveUpdateInfo was never called, the
        // stored value decides it, and the worker fails with ApkNameNull when it is empty.
        if (targetName.isEmpty()) {
            targetName = mPrefer.readString(key_apkName);
        }
        return targetName;
    }

    /**
     * 获取本地储存地
     *
     * @return
     */
    public String getTargetLocalAddress() {
        // The path is set only when external storage is mounted. Otherwise it stays empty, and is
        // checked again on the next call; the worker then fails with SystemError.
        if (targetLocalAddress.isEmpty() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //得到sd卡根目录
            String sdPath = Environment.getExternalStorageDirectory() + "/";
            //在sd卡目录上加上一个download目录作为下载的文件保存目录
            targetLocalAddress = sdPath + "download";
        }
        return targetLocalAddress;
    }

    /**
     * 获取是否下载的状态
     *
     * @return
     */
    public boolean getThreadStatus() {
        return threadStatus;
    }

    public interface UploadListener {

        void onStart();

        void onDownloading(int progress);

        void onFinish();

        void onFail(DownloadCode code);

        void onCancel();
    }

    /**
     * Listeners are grouped by caller tag; a repeated tag adds to the same list, and every list
     * receives every event.
     */
    private Map<String, List<UploadListener>> uploadListeners = new HashMap<>();

    /**
     * 添加一个监听器
     *
     * @param tag
     * @param listener 如果出现相同标签则会添加到之前空间内
     */
    public void addUploadListener(String tag, UploadListener listener) {
        // A null listener is ignored, so the dispatch loops below never get a null from this
        // method.
        if (listener != null) {
            if (uploadListeners.get(tag) == null) {
                List<UploadListener> list = new ArrayList<>();
                list.add(listener);
                uploadListeners.put(tag, list);
            } else {
                uploadListeners.get(tag).add(listener);
            }
        }
    }

    /**
     * 移除一个监听器
     *
     * @param tag
     */
    public void removeListener(String tag) {
        // Drops every listener registered under this tag at once.
        uploadListeners.remove(tag);
    }

    /**
     * Runs on mHandler's thread; this method and the four below visit every listener in every tag
     * group.
     */
    private void onStart() {
        for (String key : uploadListeners.keySet()) {
            for (UploadListener listener : uploadListeners.get(key)) {
                if (listener != null) listener.onStart();
            }
        }
    }

    private void onDownloading(int progress) {
        for (String key : uploadListeners.keySet()) {
            for (UploadListener listener : uploadListeners.get(key)) {
                if (listener != null) listener.onDownloading(progress);
            }
        }
    }

    private void onFinish() {
        for (String key : uploadListeners.keySet()) {
            for (UploadListener listener : uploadListeners.get(key)) {
                if (listener != null) listener.onFinish();
            }
        }
    }

    private void onFail(DownloadCode obj) {
        for (String key : uploadListeners.keySet()) {
            for (UploadListener listener : uploadListeners.get(key)) {
                if (listener != null) listener.onFail(obj);
            }
        }
    }

    private void onCancel() {
        for (String key : uploadListeners.keySet()) {
            for (UploadListener listener : uploadListeners.get(key)) {
                if (listener != null) listener.onCancel();
            }
        }
    }

    /**
     * 对版本的当前清提供云状态判定
     */
    enum VersionStatus {
        /**
         * getVersionStatus returns BAD while the target version was never loaded and is still -1.
         */
        BAD(-1, "未检测到最新版本信息"),//当前得到的版本号存在错误
        CHECKUP(0, "请检查最新版本")
        //提供检查更新请求给服务器
        ,
        NEWEST(1, "当前版本已是最新版本")
        //当前版本已是最新版本
        ,
        CANUPDATE(2, "可以更新");
        //可以进行升级
        int code;
        String msg;

        VersionStatus(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }


    public VersionStatus getVersionStatus() {
        // Example: installed 12 and target 13 gives CANUPDATE; target 12 gives NEWEST; target 11
        // gives CHECKUP; a never-loaded target (-1) gives BAD before any comparison.
        return getTargetVersion() == -1 ? VersionStatus.BAD :
                getTargetVersion() < getNowVersion() ? VersionStatus.CHECKUP :
                        getTargetVersion() == getNowVersion() ? VersionStatus.NEWEST :
                                VersionStatus.CANUPDATE;
    }

    /**
     * 对当前下载操作进行取消
     */
    public void cancel() {
        // Listeners hear onCancel at once, but the worker stops only after its next written chunk;
        // the partial file fails the size check later and is deleted then.
        isCancel = true;
        onCancel();
        threadStatus = false;
    }

    /**
     * * 提供了是否是自动开始下载的一个控制
     *
     * @param isUserClick （true进行用户操作后开始立马开始下载,false只进行默认的判定下载）
     */
    public void download(boolean isUserClick) {
        // A user click always tries to download; otherwise a download is tried only when the
        // stored auto-update flag is on. Either path clears isCancel first.
        this.isUserClick = isUserClick;
        if (isUserClick) {
            isCancel = false;
            download();
        } else if (isAutoUpload()) {
            isCancel = false;
            download();
        }
    }

    private void download() {
        // Only CANUPDATE can start a thread. Other states show their message, but only when the
        // user asked.
        if (getVersionStatus() == VersionStatus.CANUPDATE) {
            //只有在需要更新apk且本地没有完整安装包的情况下，才开始下载任务
            if (!checkLocalApk(getTargetLocalAddress(), getTargetName())) {

                // A new thread starts when none exists or when threadStatus says the last one
                // ended, for example after a failure left the old reference set.
                if (downloadApkThread == null) {
                    threadStatus = true;
                    downloadApkThread = new DownloadApkThread();
                    downloadApkThread.start();
                } else if (!threadStatus) {
                    threadStatus = true;
                    downloadApkThread = new DownloadApkThread();
                    downloadApkThread.start();
                }
            } else {
                // The complete file is already on disk, so the user's request is answered with
                // onFinish and no download.
                if (isUserClick) onFinish();
            }
        } else {
            if (isUserClick) EToastUtils.makeText(getVersionStatus().getMsg());
        }
    }

    public void installApk() {
        // Installs only a file whose size matches the advertised size; otherwise nothing happens.
        if (checkLocalApk(getTargetLocalAddress(), getTargetName())) {
            File apkfile = new File(getTargetLocalAddress(), getTargetName());
            startInstallApk(apkfile.toString());
        }
    }

    private boolean checkLocalApk(String dirPath, String name) {
        // A file whose length differs from getTargetApkSize() is deleted and reported missing, so
        // a partial or cancelled download is never installed.
        File apkfile = new File(dirPath, name);
        if (apkfile.exists()) {
            int apk = (int) apkfile.length();
            if (apk != getTargetApkSize()) {
                apkfile.delete();
            } else {
                return true;
            }
        }
        return false;
    }

    private void startInstallApk(String fileDir) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + fileDir),
                "application/vnd.android.package-archive");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * 声明出本地APK的状态，不同的状态，有不同的申请的点击功能和说明
     */
    public enum ApkStatus {
        DOWNLOAD(1, "点击下载"),
        CANUPDATE(2, "点击更新"),
        NEWEST(3, "已是最新版本"),
        CHECKUPDATE(4, "检查更新");

        int code;
        String msg;

        ApkStatus(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * 当前Apk的一个状态，根据户操作的情况决定
     *
     * @return
     */
    public ApkStatus getApkStatus() {
        // BAD and CHECKUP fall to default and show CHECKUPDATE. CANUPDATE shows CANUPDATE only
        // when a complete file is on disk, and DOWNLOAD otherwise.
        VersionStatus versionStatus = getVersionStatus();
        ApkStatus apkStatus = null;
        switch (versionStatus) {
            case NEWEST:
                apkStatus = ApkStatus.NEWEST;
                break;
            default:
                apkStatus = ApkStatus.CHECKUPDATE;
                break;
            case CANUPDATE:
                //需要更新，要判断本地是否存在，并且相同
                if (checkLocalApk(getTargetLocalAddress(), getTargetName())) {
                    apkStatus = ApkStatus.CANUPDATE;
                } else {
                    apkStatus = ApkStatus.DOWNLOAD;
                }
                break;
        }
        return apkStatus;
    }


    /**
     * Failure reasons that the worker sends through mHandler to every listener's onFail.
     */
    public enum DownloadCode {

        UrlNull(1, "下载链接为空"),
        UrlCanNotBeAnalysis(2, "下载地址无法被解析"),
        ConnectionFail(3, "与服务器链接失败"),
        ApkSizeNull(4, "安装包大小为空"),
        ApkSizeError(5, "安装包大小与目标大小不符"),
        SystemError(6, "系统原因导致的错误"),
        ApkNameNull(7, "Apk的名字为空"),
        NotWifi(8, "当前不再wifi状态下"),

        WriteError(9, "写入错误"), ReadError(10, "读取错误");
        int code;
        String msg;

        DownloadCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * Runs the transfer off the main thread; every result goes to mHandler as a message and never
     * straight to listeners.
     */
    private class DownloadApkThread extends Thread {
        @Override
        public void run() {
            // Checks run in order: storage path, URL, connection, size, stream, name, output file.
            // The first failure posts one fail message, and these early exits happen before
            // DOWNLOAD_START.
            if (getTargetLocalAddress().isEmpty()) {
                updateFail(DownloadCode.SystemError);
                ELog.e("Thread", "downloadFinish");
                return;
            }
            URL url = null;
            try {
                if (getTargetDownloadUrl().isEmpty()) {
                    updateFail(DownloadCode.UrlNull);
                    return;
                }
                url = new URL(getTargetDownloadUrl());

            } catch (MalformedURLException e1) {
                updateFail(DownloadCode.UrlCanNotBeAnalysis);
                return;
            }
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
            } catch (IOException e) {
                updateFail(DownloadCode.ConnectionFail);
                return;
            }
            // Content length is -1 when the server sends none, so that case fails the size match
            // below.
            int length = conn.getContentLength();
            // The advertised size must be known and match the server's length exactly; for example
            // 2,000,000 and 2,000,512 fail with ApkSizeError.
            if (getTargetApkSize() == -1) {
                conn.disconnect();
                updateFail(DownloadCode.ApkSizeNull);
                return;
            } else if (length != getTargetApkSize()) {
                conn.disconnect();
                updateFail(DownloadCode.ApkSizeError);
                ELog.e("Thread", "downloadFinish");
                return;
            }
            InputStream is = null;
            try {
                is = conn.getInputStream();
            } catch (IOException e) {
                updateFail(DownloadCode.ReadError);
                return;
            }
            if (getTargetName().isEmpty()) {
                updateFail(DownloadCode.ApkNameNull);
                return;
            }
            File apkFile = apkFile(getTargetLocalAddress(), getTargetName());
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(apkFile);
            } catch (FileNotFoundException e) {
                updateFail(DownloadCode.ReadError);
                return;
            }
            // count adds up the bytes written; buf is filled 1024 bytes at a time, and count
            // drives the progress percentage.
            int count = 0;
            byte[] buf = new byte[1024];
            updateStart();
            while (true) {
                // 非用户主动下载时只允许在wifi下继续
                if (!isUserClick) {
                    // A download the user did not start is stopped as soon as Wi-Fi drops, and the
                    // file is left partial.
                    if (!NetworkUtils.isWifiConnected(context)) {
                        updateFail(DownloadCode.NotWifi);
                        break;
                    }
                }
                int numread = 0;
                try {
                    numread = is.read(buf);
                } catch (IOException e) {
                    updateFail(DownloadCode.ReadError);
                    break;
                }
                // Negative read results are not added, so count never shrinks at end of stream.
                count += Math.max(numread, 0);
                // Example: 500,000 of 2,000,000 bytes gives 25. The float cast keeps the division
                // from truncating to 0.
                int progress = (int) (((float) count / length) * 100);
                // 更新进度条
                updateProgress(progress);
                // A read of 0 or less is taken as the end of the stream; after a one-second pause,
                // progress 100 and finish are posted.
                if (numread <= 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    updateProgress(100);
                    updateFinish();
                    break;
                }
                try {
                    fos.write(buf, 0, numread);
                } catch (IOException e) {
                    updateFail(DownloadCode.WriteError);
                    break;
                }
                // isCancel is checked only after each written chunk.
                if (ApkUpdateManager.isCancel) {
                    break;
                }
            }
            // The file and stream are closed on every exit from the loop. A close error posts
            // another fail message after any earlier one.
            try {
                fos.close();
                is.close();
            } catch (IOException e) {
                updateFail(DownloadCode.SystemError);
            }
            ELog.e("Thread", "downloadFinish");
        }

        /**
         * mkdir creates only the last folder, so the parent storage root must already exist.
         */
        private File apkFile(String addres, String fileName) {
            File file = new File(addres);
            if (!file.exists()) file.mkdir();
            File apkFile = new File(addres, fileName);
            return apkFile;
        }

        /**
         * Progress goes through mHandler so listeners are called on the handler's thread.
         */
        private void updateProgress(int progress) {
            Message message = new Message();
            message.what = DOWNLOAD_ING;
            message.arg1 = progress;
            mHandler.sendMessage(message);
        }

        private void updateStart() {
            mHandler.sendEmptyMessage(DOWNLOAD_START);
        }

        private void updateFinish() {
            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
        }

        private void updateFail(DownloadCode code) {
            Message failMessage = new Message();
            failMessage.what = DOWNLOAD_FAIL;
            failMessage.obj = code;
            mHandler.sendMessage(failMessage);
        }
    }


    /**
     * The no-argument Handler binds to the looper of the thread that built the singleton; all
     * listener calls run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_START://开始下载
                    // Set again here because the flag is static and cancel() may have cleared it.
                    ApkUpdateManager.threadStatus = true;
                    onStart();
                    onDownloading(0);
                    break;
                case DOWNLOAD_ING://下载进度
                    onDownloading(msg.arg1);
                    break;
                // The final 100 is sent even if the worker already sent it, so listeners always
                // see completion.
                case DOWNLOAD_FINISH://下载完成
                    onDownloading(100);
                    onFinish();
                    ApkUpdateManager.threadStatus = false;
                    // isCancel is set after success too, so a worker thread that is still running
                    // stops at its next check.
                    ApkUpdateManager.isCancel = true;
                    // Dropping the reference lets download() start a new thread on its first
                    // branch.
                    downloadApkThread = null;
                    break;
                case DOWNLOAD_FAIL://下载失败
                    // Some failures happen before DOWNLOAD_START, so listeners can get onFail
                    // without ever getting onStart.
                    onFail((DownloadCode) msg.obj);
                    //失败返回
                    ELog.e("TAG", "-->>>>>>>>>>>>>>>" + ((DownloadCode) msg.obj).getMsg());
                    // The thread reference is kept after a failure; download() relies on
                    // threadStatus being false to start a new one.
                    ApkUpdateManager.threadStatus = false;
                    ApkUpdateManager.isCancel = true;
                    break;
            }
        }
    };
}
