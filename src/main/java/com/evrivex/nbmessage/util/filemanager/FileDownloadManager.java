/*
 * Singleton that runs downloads on a fixed pool of three threads and sends their events to
 * listeners on the main thread. download wraps a DownloadInfo in a DownloadFileRunnable whose
 * callback is the manager itself. Each callback runs on the download thread, packs the tag and any
 * progress or message into a Bundle, and posts it to a Handler on the application's main looper.
 * For start, end, fail and cancel, the handler looks up the DownloadInfo by tag, tells the status
 * listener, sleeps 100 ms, and then tells every listener registered for that tag; after end, fail
 * and cancel it drops that tag's listener map.
 */
package com.evrivex.nbmessage.util.filemanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easysourcesdk.base.BaseApplication;
import com.dorremex.easysourcesdk.util.DownloadInfo;
import com.dorremex.easysourcesdk.util.IDownLoadListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 文件下载管理者
 */

public class FileDownloadManager implements IDownLoadListener {

    /**
     * Values of Message.what used between the download-thread callbacks and the main-thread
     * handler.
     */
    private static final int START = 1;// 开始下载
    private static final int PROGRESS = 2; // 更新进度
    private static final int END = 3;  // 下载完成
    private static final int FAIL = 4; // 下载失败
    private static final int CANCEL = 5;//取消下载
    //单例管理
    private static FileDownloadManager manager;

    private MThreadPoolExecutor poolThread;
    //监听列表
    private Map<String, HashMap<String, IDownLoadListener>> listeners;
    /**
     * Entries are kept after a download ends, so late messages for a tag can still find its chat
     * id and message id.
     */
    private HashMap<String, DownloadInfo> downloadInfoHashMap;
    private DownloadStatusListener statusListener;
    /**
     * Every tag ever passed to download; addListener accepts only these tags, and none are removed
     * here.
     */
    private List<String> runnableTag;//线程tag
    private Handler mHandler = new Handler(BaseApplication.getAppContext().get().getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case START: // 开始下载
                    Bundle bundleStart = msg.getData();
                    String tagStart = bundleStart.getString("tag");
                    DownloadInfo downloadInfoStart = downloadInfoHashMap.get(tagStart);
                    if (downloadInfoStart != null) {
                        // statusListener is called without a null check, so setStatusListener has
                        // to run before any start, end, fail or cancel message is handled.
                        statusListener.downloading(tagStart, downloadInfoStart.getChatId(), downloadInfoStart.get_M_id());
                        try {
                            // Blocks the main thread for 100 ms between the status-listener call
                            // and the per-download listeners.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (listeners.get(tagStart) != null) {
                            Collection<IDownLoadListener> value = listeners.get(tagStart).values();
                            for (IDownLoadListener listener : value) {
                                if (listener != null) {
                                    listener.onStart(tagStart);
                                    // Start also sends a 0 percent progress, so listeners begin
                                    // from an empty bar.
                                    listener.onProgress(tagStart, 0);
                                }
                            }
                        }
                    }
                    break;
                case PROGRESS: // 更新进度
                    Bundle bundle = msg.getData();
                    String tag = bundle.getString("tag");
                    int length = bundle.getInt("progress");
                    // Progress needs no DownloadInfo; it goes only to the listeners registered for
                    // the tag.
                    if (listeners.get(tag) != null) {
                        Collection<IDownLoadListener> value = listeners.get(tag).values();
                        for (IDownLoadListener listener : value) {
                            if (listener != null) {
                                listener.onProgress(tag, length);
                            }
                        }
                    }
                    break;
                case END:
                    Bundle bundleEnd = msg.getData();
                    String tagEnd = bundleEnd.getString("tag");
                    DownloadInfo downloadInfoEnd = downloadInfoHashMap.get(tagEnd);
                    if (downloadInfoEnd != null) {
                        statusListener.finish(tagEnd, downloadInfoEnd.getChatId(), downloadInfoEnd.get_M_id());
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (listeners.get(tagEnd) != null) {
                            Collection<IDownLoadListener> value = listeners.get(tagEnd).values();
                            for (IDownLoadListener listener : value) {
                                if (listener != null) {
                                    // Forces 100 percent before onEnd, whatever the last progress
                                    // value was.
                                    listener.onProgress(tagEnd, 100);
                                    listener.onEnd(tagEnd);//传播
                                }
                            }
                            // After removal, later progress for this tag reaches no listener,
                            // although the tag stays in runnableTag.
                            listeners.remove(tagEnd);
                        }
                    }
                    break;
                case FAIL:
                    Bundle bundleFail = msg.getData();
                    String tagFail = bundleFail.getString("tag");
                    String msgFail = bundleFail.getString("message");
                    DownloadInfo downloadInfoFail = downloadInfoHashMap.get(tagFail);
                    if (downloadInfoFail != null) {
                        statusListener.fail(tagFail, downloadInfoFail.getChatId(), downloadInfoFail.get_M_id());
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (listeners.get(tagFail) != null) {
                            Collection<IDownLoadListener> value = listeners.get(tagFail).values();
                            for (IDownLoadListener listener : value) {
                                if (listener != null) {
                                    listener.onFail(tagFail, msgFail);//传播
                                }
                            }
                            listeners.remove(tagFail);
                        }
                    }
                    break;
                case CANCEL:
                    Bundle bundleCancel = msg.getData();
                    String tagCancel = bundleCancel.getString("tag");
                    DownloadInfo downloadInfoCancel = downloadInfoHashMap.get(tagCancel);
                    if (downloadInfoCancel != null) {
                        // Cancellation is reported to the status listener through fail, since
                        // DownloadStatusListener has no cancel method.
                        statusListener.fail(tagCancel, downloadInfoCancel.getChatId(), downloadInfoCancel.get_M_id());
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (listeners.get(tagCancel) != null) {
                            Collection<IDownLoadListener> value = listeners.get(tagCancel).values();
                            for (IDownLoadListener listener : value) {
                                if (listener != null) {
                                    listener.onCancel(tagCancel);//传播
                                }
                            }
                            listeners.remove(tagCancel);
                        }
                    }
                    break;
            }
        }
    };

    private FileDownloadManager() {
        // Core and maximum size are both 3 and the queue is unbounded, so at most three downloads
        // run at once and the rest wait in order.
        poolThread = new MThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
        listeners = new HashMap<>();
        downloadInfoHashMap = new HashMap<>();
        runnableTag = new ArrayList<>();
    }

    /**
     * Created lazily on the first call, with no locking.
     */
    public static FileDownloadManager singleton() {
        if (manager == null) {
            manager = new FileDownloadManager();
        }
        return manager;
    }

    public void download(DownloadInfo downloadInfo) {
        // The task is queued before the maps are filled; because its callbacks are handled only on
        // the main thread, this order holds when download itself is called from the main thread.
        poolThread.execute(new DownloadFileRunnable(downloadInfo.getLocationTempPath(), downloadInfo.getTempName(), downloadInfo.getUrl(), downloadInfo.getTag(), (int) downloadInfo.getSize(), this));
        downloadInfoHashMap.put(downloadInfo.getTag(), downloadInfo);
        HashMap<String, IDownLoadListener> hashMap = new HashMap<>();
        // Replaces any listener map already stored for the same tag, so listeners added earlier
        // under that tag are dropped.
        hashMap.put("main", downloadInfo.getListener());
        listeners.put(downloadInfo.getTag(), hashMap);
        runnableTag.add(downloadInfo.getTag());
    }

    @Override
    public void onStart(String tag) {
        // Like the other callbacks below, this runs on the download thread and only posts a
        // message to the handler.
        Message message = new Message();
        message.what = START;
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    @Override
    public void onProgress(String tag, int length) {
        Message message = new Message();
        message.what = PROGRESS;
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putInt("progress", length);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    @Override
    public void onEnd(String tag) {
        Message message = new Message();
        message.what = END;
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    @Override
    public void onFail(String tag, String msg) {
        Message message = new Message();
        message.what = FAIL;
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putString("message", msg);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    @Override
    public void onCancel(String tag) {
        Message message = new Message();
        message.what = CANCEL;
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * 添加一个监听类
     * 并返回此监听类对应key值
     */
    public String addListener(String DownloadTag, IDownLoadListener listener) {
        // Returns null for a tag that never went through download or for a null listener.
        if (runnableTag.contains(DownloadTag) && listener != null) {
            String tag = null;
            // After end, fail, cancel or removeListener(tag), the map is gone or null, so the next
            // listener becomes "main".
            if (listeners.get(DownloadTag) == null) {
                HashMap<String, IDownLoadListener> ma = new HashMap<>();
                ma.put("main", listener);
                tag = "main";
                listeners.put(DownloadTag, ma);
            } else {
                HashMap<String, IDownLoadListener> ma = listeners.get(DownloadTag);
                // A listener equal to one already registered gets its existing key back instead of
                // a second entry.
                if (ma.containsValue(listener)) {
                    Iterator<String> stringSet = listeners.get(DownloadTag).keySet().iterator();
                    while (stringSet.hasNext()) {
                        tag = stringSet.next();
                        if (listener.equals(ma.get(tag))) {
                            ELog.e("FileDownloadManager", "同一对象");
                            return tag;
                        }
                    }
                }
                // The key is the current time in milliseconds, a hyphen and a number from 0 to 99.
                tag = System.currentTimeMillis() + "-" + (int) (Math.random() * 100);
                ma.put(tag, listener);
                listeners.put(DownloadTag, ma);
            }
            return tag;
        }
        return null;
    }

    /**
     * 删除对应tag的监听类
     */
    public void removeListener(String DownloadTag, String listenerTag) {
        // Removing the "main" key makes isListenerNull return false for that tag.
        if (listeners.get(DownloadTag) != null) {
            if (listenerTag != null) {
                listeners.get(DownloadTag).remove(listenerTag);
            }
        }
    }


    /**
     * Stores null instead of removing the entry, so the handler skips the tag and addListener
     * builds a fresh map with the listener as "main".
     */
    public void removeListener(String downloadTag) {
        if (listeners.get(downloadTag) != null) {
            listeners.put(downloadTag, null);
        }
    }

    /**
     * Returns true only when the tag has a non-null, non-empty map that contains a "main" entry.
     */
    public boolean isListenerNull(String tag) {
        if (listeners.get(tag) != null) {
            if (listeners.get(tag).size() == 0) return false;
            return listeners.get(tag).containsKey("main");
        } else return false;
    }

    /**
     * 取消读取任务
     */
    public void cancel(String tag) {
        // After the pool's cancel, this posts a CANCEL message itself, so listeners and the status
        // listener are told even if the task never ran.
        poolThread.cancel(tag);
        this.onCancel(tag);
    }

    /**
     * 取消线程
     */
    public void cancelAll() {
        // Unlike cancel(tag), this posts no CANCEL message and leaves the listener maps in place.
        poolThread.cancelAll();
    }


    public void setStatusListener(DownloadStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Every method is called on the main thread with the download's tag, chat id and message id,
     * taken from its DownloadInfo.
     */
    public interface DownloadStatusListener {
        void downloading(String tag, String chatid, int messageid);

        void finish(String tag, String chatid, int messageid);

        void fail(String tag, String chatid, int messageid);
    }
}
