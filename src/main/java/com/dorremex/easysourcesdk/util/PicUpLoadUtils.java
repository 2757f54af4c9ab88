/*
 * Uploads a batch of local images as one multipart POST and reports the outcome to an OnCallback.
 * Builder turns file paths into ImgCompressPath entries and creates the instance. startUpLoad then
 * runs chargeDBSave through Rx: entries found in ImgCacheDB fill their result slot directly, and
 * the others are compressed by ECompress and added to the form. post sends the form and merges the
 * server's items into the null slots of mReturnList, in order. It then writes the results to the
 * cache. Every outcome goes through ActionHandler messages into the OnCallback methods.
 */
package com.dorremex.easysourcesdk.util;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easysourcesdk.base.BaseApplication;
import com.dorremex.easysourcesdk.db.ImgCacheDB;
import com.dorremex.easysourcesdk.model.base.BaseObjectBean;
import com.dorremex.easysourcesdk.util.okhttp.OkHttpUtilsCus;
import com.dorremex.easysourcesdk.util.okhttp.PostFileFormBuilder;
import com.dorremex.imagecompressor.bean.ImgCompressPath;
import com.dorremex.imagecompressor.core.ECompress;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Instances come only from Builder, because the constructor and the field setters are private; the
 * fields below carry state from the Rx step into the OkHttp callbacks.
 */
public class PicUpLoadUtils {
    private final static String TAG = "PicUpLoadUtils";

    public final static String URLGetKey_GROUP = "group";
    public final static String URLGetKey_YUE = "Post";
    public final static String URLGetKey_IDcard = "IDcard";
    //传到文件服务器的名字
    public final static String UPLOAD_KEY_NAME_1 = "files";
    //传到文件服务器的名字
    public final static String UPLOAD_KEY_NAME_2 = "fileData";
    private static final String MULTIPART_FROM_DATA = "multipart/form-data";
    /**
     * Static, so it is generated once when the class loads and every instance sends the same
     * boundary in its Content-Type header.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString();

    private String mUploadUrl = "";
    private String mUploadKey = "";
    private String mUrlGetKey = "";
    private List<ImgCompressPath> mOriginList;
    /**
     * Always the same size as mOriginList, created full of nulls by setOriginList; a null slot
     * means that image is still waiting for a server result, and a filled one came from the cache
     * or from the response.
     */
    private List<ImgCompressPath> mReturnList;

    private boolean isNeedSaveDB = true;

    private ImgCacheDB mImgCacheDB = new ImgCacheDB();
    /**
     * Handler's no-argument constructor binds to the Looper of the thread creating this object, so
     * Builder.build() must run on a Looper thread; sent messages are then handled on that thread.
     */
    private ActionHandler mHandler = new ActionHandler(this);
    private final static int KEY_ERROR = 0;
    private final static int KEY_CANCEL = 1;
    private final static int KEY_COMPLETE = 2;
    private final static int KEY_PROGRESS = 3;
    private final static int KEY_NULL = 4;
    private OnCallback mOnCallback;

    private PicUpLoadUtils() {
    }

    private void uploadFile() {
        try {
            // An empty list never reaches the network; KEY_NULL makes the callback report 100
            // percent and an empty result list.
            if (mOriginList == null || mOriginList.size() == 0) {
                mHandler.sendEmptyMessage(KEY_NULL);
                return;
            }

            final PostFileFormBuilder postFileBuilder = OkHttpUtilsCus.tourPostFiles();

            String uploadUrl = mUploadUrl;
            // The type is sent as a query parameter, for example "/upload" with key "Post" becomes
            // "/upload?type=Post"; with an empty key the URL is used unchanged.
            if (!StringUtil.isEmpty(mUrlGetKey)) {
                uploadUrl = mUploadUrl + "?type=" + mUrlGetKey;
            }
            postFileBuilder.url(uploadUrl)
                    .tag(TAG)
                    .addHeader("connection", "keep-alive")
                    .addHeader("Charsert", "UTF-8")
                    .addHeader("Content-Disposition", "form-data")
                    .addHeader("Content-Type", MULTIPART_FROM_DATA + ";" + "boundary=" + BOUNDARY);

            // The single dummy item only serves to run chargeDBSave (cache lookups and
            // compression) through the schedulers RxUtil supplies, and then to pass the finished
            // builder to post.
            Observable.from(new String[]{"1"})
                    .map(new Func1<String, PostFileFormBuilder>() {
                        @Override
                        public PostFileFormBuilder call(String s) {
                            return chargeDBSave(postFileBuilder);
                        }
                    })
                    .compose(RxUtil.<PostFileFormBuilder>rxSchedulerHelper())
                    .subscribe(new Subscriber<PostFileFormBuilder>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Only the first four stack frames are logged, each preceded by a
                            // separator line.
                            mHandler.sendEmptyMessage(KEY_ERROR);
                            ELog.e(e);
                            StackTraceElement[] mStackTrace = e.getStackTrace();
                            for (int i = 0; i < mStackTrace.length; i++) {
                                if (i >= 4) {
                                    break;
                                }
                                ELog.eLine();
                                StackTraceElement tStackTrace = mStackTrace[i];
                                ELog.e(tStackTrace.getFileName() + "----------->" + tStackTrace.getMethodName() + "------>" + tStackTrace.getLineNumber());
                            }
                        }

                        @Override
                        public void onNext(PostFileFormBuilder postFileFormBuilder) {
                            PicUpLoadUtils.this.post(postFileFormBuilder);
                        }
                    });


        } catch (Exception e) {
            mHandler.sendEmptyMessage(KEY_ERROR);
            ELog.e(e);
            StackTraceElement[] mStackTrace = e.getStackTrace();
            for (int i = 0; i < mStackTrace.length; i++) {
                if (i >= 4) {
                    break;
                }
                ELog.eLine();
                StackTraceElement tStackTrace = mStackTrace[i];
                ELog.e(tStackTrace.getFileName() + "----------->" + tStackTrace.getMethodName() + "------>" + tStackTrace.getLineNumber());
            }
        }
    }

    /**
     * Returns true when it finishes without sending a request, either by reporting an error or by
     * reporting completion straight away.
     */
    private boolean post(PostFileFormBuilder postFileBuilder) {
        // imageCompress sets the builder to null when compression fails, so a null here ends the
        // run as an error.
        if (postFileBuilder == null) {
            mHandler.sendEmptyMessage(KEY_ERROR);
            return true;
        }
        // No files were added because every image came from the cache, so mReturnList is already
        // complete.
        if (postFileBuilder.getFilesNum() == 0) {
            mHandler.sendEmptyMessage(KEY_COMPLETE);
            return true;
        }

        postFileBuilder.build()
                .execute(new Callback<BaseObjectBean<List<ImgCompressPath>>>() {
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        // The message is passed straight to handleMessage rather than sent, so
                        // onProgress runs on whichever thread reports progress; a fraction of 0.25
                        // arrives as the boxed Float 25.0.
                        PicUpLoadUtils.this.mHandler.handleMessage(Message.obtain(mHandler, KEY_PROGRESS, progress * 100));
                    }

                    @Override
                    public BaseObjectBean<List<ImgCompressPath>> parseNetworkResponse(Response response, int id) throws Exception {
                        BaseObjectBean<List<ImgCompressPath>> o = JSONObject.parseObject(response.body().string(),
                                new TypeReference<BaseObjectBean<List<ImgCompressPath>>>() {
                                }.getType());
                        // Throwing here makes the request library deliver any status other than
                        // 10001 to onError instead of onResponse.
                        if (o.getStatus() != 10001) {
                            throw new NullPointerException("null");
                        }
                        return o;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        mHandler.sendEmptyMessage(KEY_ERROR);
                        StackTraceElement[] mStackTrace = e.getStackTrace();
                        for (int i = 0; i < mStackTrace.length; i++) {
                            if (i >= 4) {
                                break;
                            }
                            ELog.eLine();
                            StackTraceElement tStackTrace = mStackTrace[i];
                            ELog.e(tStackTrace.getFileName() + "----------->" + tStackTrace.getMethodName() + "------>" + tStackTrace.getLineNumber());
                        }
                    }

                    @Override
                    public void onResponse(BaseObjectBean<List<ImgCompressPath>> response, int id) {
                        // A data list shorter than the files sent counts as failure, because each
                        // file needs its item.
                        if (response == null || response.getData() == null || response.getData().size() < postFileBuilder.getFilesNum()) {
                            mHandler.sendEmptyMessage(KEY_ERROR);
                            return;
                        }
                        if (response.getStatus() != 10001) {
                            mHandler.sendEmptyMessage(KEY_ERROR);
                            return;
                        } else {
                            List<ImgCompressPath> tList = response.getData();
                            //装进mReturnList
                            int nullTimes = 0;
                            // Server items fill the null slots in order, so the response order
                            // must match the order the files were added. With 3 images where image
                            // 1 was cached, [null, cached, null] plus response [a, b] becomes [a,
                            // cached, b], and a and b get the original path, size and suffix of
                            // their source entries.
                            for (int i = 0; i < mReturnList.size(); i++) {
                                ImgCompressPath tPath = mReturnList.get(i);
                                if (tPath != null) {
                                    continue;
                                }
                                ImgCompressPath nPath = tList.get(nullTimes);
                                ImgCompressPath oPath = mOriginList.get(i);
                                nPath.setOriginalPath(oPath.getOriginalPath());
                                nPath.setOriginalFileSize(oPath.getOriginalFileSize());
                                nPath.setSuffix(oPath.getSuffix());
                                mReturnList.set(i, nPath);
                                nullTimes++;
                            }
                            // Completion is queued before the cache writes, and the callback gets
                            // the same mReturnList object, so its entries are final by then.
                            mHandler.sendEmptyMessage(KEY_COMPLETE);
                            try {
                                if (isNeedSaveDB) {
                                    //把结果存入数据库
                                    for (int i = 0; i < mReturnList.size(); i++) {
                                        ImgCompressPath oPath = mOriginList.get(i);
                                        ImgCompressPath rPath = mReturnList.get(i);
                                        //头属于返回的列表
                                        oPath.setImgUrl(rPath.getImgUrl());
                                        oPath.setThumbnail(rPath.getThumbnail());
                                        //原图大小属于原图列表
                                        oPath.setOriginalFileSize(PicUpLoadUtils.getFileSize(new File(oPath.getOriginalPath())));
                                        mImgCacheDB.addImgCacheDB(oPath);
                                    }
                                }
                            } catch (Exception e) {
                                ELog.e("isNeedSaveDB", e.getLocalizedMessage());
                            }

                        }
                    }
                });
        return false;
    }

    private void onHandlerProgress(float progress) {
        if (mOnCallback != null) {
            // The message already carries a percentage.
            mOnCallback.onProgress(progress);
        }
    }

    private void onHandleComplete() {
        if (mOnCallback != null) {
            // Hands over the live mReturnList, with cached entries and server entries at their
            // original positions.
            mOnCallback.onComplete(mReturnList);
        }
    }

    private void onHandleError() {
        if (mOnCallback != null) {
            // The same message is reported for every failure, whether compression, network, status
            // or a short response caused it.
            mOnCallback.onError("PicUpLoadUtils compress Error");
        }
    }
    private void onHandleListNull(){
        if (mOnCallback != null) {
            // An empty upload is reported like a finished one: full progress first, then an empty
            // list.
            mOnCallback.onProgress(100);
            mOnCallback.onComplete(new ArrayList<ImgCompressPath>());
        }
    }

    private PostFileFormBuilder chargeDBSave(PostFileFormBuilder postFileBuilder) {
        PostFileFormBuilder tPostFormBuilder = postFileBuilder;
        // With caching off, every image is compressed and added. With caching on, a cached image
        // fills its slot at the same index and adds no file, so only uncached images are sent.
        for (int i = 0; i < mOriginList.size(); i++) {
            final ImgCompressPath imgInfo = mOriginList.get(i);
            if (!isNeedSaveDB) {
                //不存入数据库，直接压缩后加入上传
                tPostFormBuilder = imageCompress(tPostFormBuilder, imgInfo);
            } else {
                boolean pathIsThere = mImgCacheDB.isExistPath(imgInfo);
                if (pathIsThere) {
                    ImgCompressPath tCacheInfo = mImgCacheDB.getImgCacheDB(imgInfo);
                    mReturnList.set(i, tCacheInfo);
                } else {
                    tPostFormBuilder = imageCompress(tPostFormBuilder, imgInfo);
                }
            }
        }
        return tPostFormBuilder;
    }

    private PostFileFormBuilder imageCompress(final PostFileFormBuilder postFileBuilder, final ImgCompressPath imgCompressPath) {
        // The one-element array lets the anonymous listener replace the builder that this method
        // returns; a failed compression sets it to null.
        final PostFileFormBuilder[] tPostFormBuilder = {postFileBuilder};
        ECompress.init(BaseApplication.getAppContext().get())
                .setGrade(3)
                .setIsSave(isNeedSaveDB)
                .loadFile(new File(imgCompressPath.getOriginalPath()))
                .setListener(new ECompress.OnCompressListener() {
                    @Override
                    public void onSuccess(File mFile) {
                        ELog.e("压缩成功", mFile.getAbsolutePath());
                        // The part goes under mUploadKey and takes the original file name, not the
                        // name of the compressed file.
                        tPostFormBuilder[0].addFile(mUploadKey, imgCompressPath.getOriginalFileName(), mFile);
                    }

                    @Override
                    public void onFailed(String msg) {
                        ELog.e("压缩失败", msg);
                        tPostFormBuilder[0] = null;
                    }
                })
                .start();
        return tPostFormBuilder[0];
    }

    private static class ActionHandler extends Handler {
        /**
         * A soft reference, so queued messages do not keep the uploader alive; once it is cleared,
         * later messages are dropped silently.
         */
        SoftReference<PicUpLoadUtils> mReference;

        public ActionHandler(PicUpLoadUtils picUpLoadUtils) {
            mReference = new SoftReference<PicUpLoadUtils>(picUpLoadUtils);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PicUpLoadUtils mPicUpLoadUtils = mReference.get();
            if (mPicUpLoadUtils != null) {
                // Any other what value is ignored.
                switch (msg.what) {
                    case KEY_ERROR:
                        mPicUpLoadUtils.onHandleError();
                        break;
                    case KEY_COMPLETE:
                        mPicUpLoadUtils.onHandleComplete();
                        break;
                    case KEY_PROGRESS:
                        mPicUpLoadUtils.onHandlerProgress((Float) msg.obj);
                        break;
                    case KEY_NULL:
                        mPicUpLoadUtils.onHandleListNull();
                        break;
                }
            }
        }
    }

    /****************************************
     * 控制
     *******************************************/
    public PicUpLoadUtils startUpLoad() {
        uploadFile();
        return this;
    }

    public void cancelUpLoad() {
        // The tag is the class-wide TAG constant, so this cancels every request tagged by any
        // instance, not only this one's.
        OkHttpUtils.getInstance().cancelTag(TAG);
        if (mOnCallback != null) {
            mOnCallback.onCancel();
        }
        // With the callback cleared, messages still queued or arriving later reach no listener.
        mOnCallback = null;
    }

    /****************************************
     * 基本传参
     *******************************************/
    private PicUpLoadUtils setOriginList(List<ImgCompressPath> originList) {
        mOriginList = originList;
        // Pre-sized with nulls so the merge in post and the cache fill in chargeDBSave can set
        // results by index.
        mReturnList = new ArrayList<>();
        for (int i = 0; i < originList.size(); i++) {
            mReturnList.add(null);
        }
        return this;
    }

    private PicUpLoadUtils setUpLoadUrl(String upLoadUrl) {
        this.mUploadUrl = upLoadUrl;
        return this;
    }

    private PicUpLoadUtils setUpLoadKey(String uploadKey) {
        this.mUploadKey = uploadKey;
        return this;
    }

    private PicUpLoadUtils setUrlGetKey(String urlGetKey) {
        this.mUrlGetKey = urlGetKey;
        return this;
    }

    public PicUpLoadUtils setOnCallback(OnCallback onCallback) {
        this.mOnCallback = onCallback;
        return this;
    }

    private PicUpLoadUtils setNeedSaveDB(boolean needSaveDB) {
        isNeedSaveDB = needSaveDB;
        return this;
    }

    public static class Builder {
        private String mUploadUrl = "";
        /**
         * Used as the form field name unless setUploadKey replaces it.
         */
        private String mUploadKey = "file";
        private String mUrlGetKey = "";
        private List<ImgCompressPath> mOriginList = new ArrayList<>();
        private boolean isNeedSaveDB = true;

        //设置上传地址
        public Builder setUpLoadUrl(String upLoadUrl) {
            this.mUploadUrl = upLoadUrl;
            return this;
        }

        //设置传到服务器的upLoadKey
        public Builder setUploadKey(String uploadKey) {
            this.mUploadKey = uploadKey;
            return this;
        }

        //设置上传地址的type参数
        public Builder setUrlGetKey(String urlGetKey) {
            this.mUrlGetKey = urlGetKey;
            return this;
        }

        //上传的图片列表
        public Builder setOriginList(List<String> originList) {
            // A null or empty list becomes an empty one, which leads to the KEY_NULL path rather
            // than a request.
            if (originList == null || originList.size() == 0) {
                this.mOriginList = new ArrayList<>();
            } else {
                this.mOriginList = turnToPathList(originList);
            }
            return this;
        }

        public Builder setNeedSaveDB(boolean needSaveDB) {
            isNeedSaveDB = needSaveDB;
            return this;
        }

        public PicUpLoadUtils build() {
            PicUpLoadUtils picUpLoadUtils = new PicUpLoadUtils()
                    .setUpLoadUrl(mUploadUrl)
                    .setUpLoadKey(mUploadKey)
                    .setOriginList(mOriginList)
                    .setNeedSaveDB(isNeedSaveDB);
            // An empty key leaves the instance's default empty value, so no type parameter is
            // appended.
            if (!StringUtil.isEmpty(mUrlGetKey)) {
                picUpLoadUtils.setUrlGetKey(mUrlGetKey);
            }
            return picUpLoadUtils;
        }
    }

    public interface OnCallback {
        void onProgress(float progress);

        void onComplete(List<ImgCompressPath> list);

        void onError(String errorMsg);

        void onCancel();
    }

    /**
     * Builds one ImgCompressPath per non-empty path, in order; empty strings are skipped, so
     * indices may shift relative to the input list.
     */
    public static List<ImgCompressPath> turnToPathList(List<String> list) {
        List<ImgCompressPath> tPaths = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String tPath = list.get(i);
                if (StringUtil.isEmpty(tPath)) {
                    continue;
                }
                int weiCut = tPath.lastIndexOf("/");
                int weiDOH = tPath.lastIndexOf(".");
                String suffix;
                // A suffix is taken only when the last dot comes after the last slash and is not
                // at index 0. "/sdcard/x.jpg" gives "jpg", while "/sdcard/a.b/photo" (dot at 9,
                // slash at 11) and ".nomedia" give "".
                if (weiDOH <= 0 || weiDOH <= weiCut) {
                    suffix = "";
                } else {
                    suffix = tPath.substring(weiDOH + 1, tPath.length());
                }
                // With no slash, lastIndexOf returns -1, so the whole path becomes the file name.
                String fileName = tPath.substring(weiCut + 1, tPath.length());
                ImgCompressPath bean = new ImgCompressPath();
                bean.setOriginalPath(tPath);
                bean.setOriginalFileName(fileName);
                bean.setSuffix(suffix);
                try {
                    long fileSize = getFileSize(new File(tPath));
                    bean.setOriginalFileSize(fileSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bean.setImgUrl("");
                tPaths.add(bean);
            }
        }
        return tPaths;
    }

    //文件不存在时创建空文件并返回0
    private static long getFileSize(File file) throws Exception {
        // Reads the size as FileInputStream.available() on a freshly opened stream.
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.available();
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        } else {
            // A missing file is created empty as a side effect, and 0 is returned; createNewFile
            // can throw, for example when the parent directory does not exist.
            file.createNewFile();
        }
        return size;
    }
}
