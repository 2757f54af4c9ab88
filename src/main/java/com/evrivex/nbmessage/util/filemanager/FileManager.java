/*
 * Tracks chat file downloads: it records each request in a download table, hands the work to the
 * shared download manager, and turns that manager's status callbacks into table updates and local
 * broadcasts keyed by chat id and message id. Pending requests live in requestList under their tag
 * from requestMessage until finish removes them. The downloading and finish callbacks act only on
 * tags still in that map. Listener registration, cancelling and temp cleanup pass straight through
 * to the download manager or file utility.
 */
package com.evrivex.nbmessage.util.filemanager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easysourcesdk.base.BaseApplication;
import com.dorremex.easysourcesdk.db.DownloadFileDB;
import com.dorremex.easysourcesdk.global.constant.BroadCmd;
import com.dorremex.easysourcesdk.util.DownloadInfo;
import com.dorremex.easysourcesdk.util.EasyLinkFileUtil;
import com.dorremex.easysourcesdk.util.IDownLoadListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the download manager's status listener in the constructor, so callbacks
 * reach whichever instance singleton created first.
 */
public class FileManager implements FileDownloadManager.DownloadStatusListener {
    private static FileManager manager;
    private FileDownloadManager downloadManager;
    private DownloadFileDB db;
    private EasyLinkFileUtil fileUtil;
    /**
     * Maps a request tag to its pending DownloadInfo; entries are added by requestMessage and
     * removed by finish.
     */
    private Map<String, DownloadInfo> requestList;
    private LocalBroadcastManager mBroadcastManager;

    private FileManager() {
        downloadManager = FileDownloadManager.singleton();
        db = new DownloadFileDB();
        fileUtil = EasyLinkFileUtil.singleton();
        downloadManager.setStatusListener(this);
        requestList = new HashMap<>();
        mBroadcastManager = LocalBroadcastManager.getInstance(BaseApplication.getAppContext().get());
    }

    /**
     * Created lazily on the first call; later calls return the same instance.
     */
    public static FileManager singleton() {
        if (manager == null) {
            manager = new FileManager();
        }
        return manager;
    }

    public int getTaskStatus(String url, String chatId, int _M_id) {
        return  db.checkStatus(url,chatId,_M_id);
    }

    public int getTaskStatus(String url){
        return db.checkStatus(url);
    }

    /**
     * Returns an empty string without starting anything when the stored status is 5, 1 or 2;
     * otherwise returns the new request's tag.
     */
    public String requestMessage(String originalName, String url, int _M_id, String suffix, String chatId, String size, IDownLoadListener listener) throws Exception {

        int status = db.checkStatus(url, chatId, _M_id);

        if (status == 5 || status == 1 || status == 2) {
            return "";
        }

        final DownloadInfo info = new DownloadInfo();
        info.setLocationTempPath(fileUtil.getFileDownloadTempPath());
        info.setOriginalName(originalName);
        // The temp name is the current time in milliseconds, a dash and a random number from 0 to
        // 99, such as 12345-42.
        info.setTempName(System.currentTimeMillis() + "-" + ((int) (Math.random() * 100)));
        info.setSuffix(suffix);
        info.set_M_id(_M_id);
        info.setChatId(chatId);
        // A size that is not a number throws here, before anything is put in requestList or the
        // table.
        info.setSize(Long.valueOf(size));
        info.setUrl(url);
        info.setListener(listener);
        requestList.put(info.getTag(), info);
        db.writeRequest(info.getOriginalName(),
                info.getTempName(),
                info.getSuffix(),
                info.get_M_id(),
                info.getChatId(),
                info.getSize(),
                info.getUrl(),
                info.getTag());

        // The tag is returned at once while the download starts on a new thread after about two
        // seconds; an interrupted wait is only printed and the download still runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                downloadManager.download(info);
            }
        }).start();

        return info.getTag();
    }


    /**
     * Marks the row as downloading and broadcasts status 1, but only for tags this instance still
     * holds in requestList.
     */
    @Override
    public void downloading(String tag, final String chatId, final int _M_id) {
        DownloadInfo info = requestList.get(tag);

            if (info != null && info.getTag().equals(tag)) {
                db.downloading(tag);
                Intent intent = new Intent(BroadCmd.UPDATE_CHAT_DOWNLOAD_STATUS);
                intent.putExtra("chatId", chatId);
                intent.putExtra("_M_id", _M_id);
                intent.putExtra("status", 1);
                mBroadcastManager.sendBroadcast(intent);
            }


    }

    /**
     * On success the temp file is copied to a renamed final file and that name is stored before
     * status 2 is sent.
     */
    @Override
    public void finish(String tag, final String chatId, final int _M_id) {
        DownloadInfo info = requestList.get(tag);

            // Status 2 is broadcast only when the copy and rename succeed. A failed copy is
            // reported as a failed download.
            if (info != null) {
                if (info.getTag().equals(tag)) {
                    try {
                        String realName = fileUtil.getRename(info.getOriginalName());
                        fileUtil.copyTemp2EasyLink(info.getTempName(), realName);
                        db.updateLocationName(tag, realName);

                        Intent intent = new Intent(BroadCmd.UPDATE_CHAT_DOWNLOAD_STATUS);
                        intent.putExtra("chatId", chatId);
                        intent.putExtra("_M_id", _M_id);
                        intent.putExtra("status", 2);
                        mBroadcastManager.sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        fail(tag, chatId, _M_id);
                        // Removing the tag here and returning skips the success write below, so a
                        // failed copy leaves only the fail record.
                        requestList.remove(tag);
                        return;
                    }
                }
            }

        // These run even when the tag was unknown.
        db.downloadSuccess(tag);
        requestList.remove(tag);
    }

    /**
     * Writes the failure and broadcasts status 3 for any tag, known or not, and leaves requestList
     * unchanged.
     */
    @Override
    public void fail(String tag, final String chatId, final int _M_id) {
        db.downloadFail(tag);
        Intent intent = new Intent(BroadCmd.UPDATE_CHAT_DOWNLOAD_STATUS);
        intent.putExtra("chatId", chatId);
        intent.putExtra("_M_id", _M_id);
        intent.putExtra("status", 3);
        mBroadcastManager.sendBroadcast(intent);
    }

    public List<DownloadInfo> getAllTask() {
        return db.getAllListSort();
    }

    /**
     * Returns the listener tag from the download manager, which the two-argument
     * unRegisterListener takes to remove that one listener.
     */
    public String registerListener(String tag, IDownLoadListener listener) {
        ELog.e("registerListener",tag);
        return downloadManager.addListener(tag, listener);
    }

    public void unRegisterListener(String DownloadTag, String listenerTag) {
        downloadManager.removeListener(DownloadTag, listenerTag);
    }

    public void unRegisterListener(String downloadTag) {
        ELog.e("unRegisterListener",downloadTag);

        downloadManager.removeListener(downloadTag);
    }

    /**
     * Every successful entry whose file is gone is marked lost in the table and broadcast with
     * status 4.
     */
    public void checkDbAndFile() {
        List<DownloadInfo> allTask = db.getSuccessList();
        for (DownloadInfo info : allTask) {
            String locationName = info.getLocationName();
            if (!fileUtil.isDownloadFileExists(locationName)) {
                db.fileLost(locationName);
                updateMsgVedioStatus(info.getChatId(), info.get_M_id(), 4);
            }
        }
    }

    public void cancel(String tag) {
        downloadManager.cancel(tag);
    }

    public void deleteTemp() {
        fileUtil.deleteTemp();
    }

    /**
     * Downloads with status 0, 1 or 5 are cancelled first; then the row is removed, status 0 is
     * broadcast and the stored file is deleted.
     */
    public void deleteFile(DownloadInfo info) {
        int status = info.get_status();
        if (status == 0 || status == 1 || status == 5) {
            cancel(info.getTag());
        }

        db.deleteByLocationName(info.getLocationName());
        updateMsgVedioStatus(info.getChatId(), info.get_M_id(), 0);
        fileUtil.deleteDownloadFile(info.getLocationName());
    }

    /**
     * The same status broadcast the callbacks send, for callers that set the status value
     * themselves.
     */
    public void updateMsgVedioStatus(String chatId, int mid, int status) {
        Intent intent = new Intent(BroadCmd.UPDATE_CHAT_DOWNLOAD_STATUS);
        intent.putExtra("chatId", chatId);
        intent.putExtra("_M_id", mid);
        intent.putExtra("status", status);
        mBroadcastManager.sendBroadcast(intent);
    }
}
