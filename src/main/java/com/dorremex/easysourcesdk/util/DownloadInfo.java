/*
 * Holds the state of one file download as a serializable bean: paths and names of the temporary
 * and final copies, suffix, size, source URL, a status code, a time value and an
 * IDownLoadListener. The tag is the key passed back through each listener callback. It is set at
 * construction, either supplied or generated, and can be replaced later with setTag. Apart from
 * the generated tag, the class adds no logic, so callers fill and read the fields in whatever
 * order they need.
 */
package com.dorremex.easysourcesdk.util;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
    private String locationTempPath;
    private String originalName;
    private String locationName;
    private String tempName;
    private String suffix;
    private int _M_id;
    private String chatId;
    private long size;
    private String url;
    private String tag;
    /**
     * The listener is stored with the other fields and is also printed by toString.
     */
    private IDownLoadListener listener;
    private int _status;
    private long time;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public IDownLoadListener getListener() {
        return listener;
    }

    public DownloadInfo() {
        // The generated tag is the current time in milliseconds, a hyphen and a whole number from
        // 0 to 99, because Math.random() is below 1 and the cast truncates. For example, a time of
        // 5000 and a random value of 0.427 give "5000-42". Two infos made in the same millisecond
        // can draw the same number.
        tag = System.currentTimeMillis() + "-" + (int)(Math.random() * 100);
    }

    public DownloadInfo(String tag) {
        // No value is generated here; a null tag is stored as given.
        this.tag = tag;
    }

    public void setListener(IDownLoadListener listener) {
        this.listener = listener;
    }



    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocationTempPath() {
        return locationTempPath;
    }

    public void setLocationTempPath(String locationTempPath) {
        this.locationTempPath = locationTempPath;
    }

    @Override
    public String toString() {
        // Every field appears in the output, the listener included, so the text depends on the
        // listener's own toString.
        return "DownloadInfo{" +
                "locationTempPath='" + locationTempPath + '\'' +
                ", originalName='" + originalName + '\'' +
                ", locationName='" + locationName + '\'' +
                ", tempName='" + tempName + '\'' +
                ", suffix='" + suffix + '\'' +
                ", _M_id=" + _M_id +
                ", chatId='" + chatId + '\'' +
                ", size=" + size +
                ", url='" + url + '\'' +
                ", tag='" + tag + '\'' +
                ", _status=" + _status +
                ", time=" + time +
                ", listener=" + listener +
                '}';
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getTag() {
        return tag;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public int get_M_id() {
        return _M_id;
    }

    public void set_M_id(int _M_id) {
        this._M_id = _M_id;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int get_status() {
        return _status;
    }

    public void set_status(int _status) {
        this._status = _status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
