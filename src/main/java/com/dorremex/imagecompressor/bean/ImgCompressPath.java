/*
 * A Serializable holder for one image's original path, name, size and suffix, plus a thumbnail and
 * an uploaded URL. It has plain getters and setters with no checks.
 */
package com.dorremex.imagecompressor.bean;

import java.io.Serializable;

/**
 * 压缩图片的原图与上传结果
 */
public class ImgCompressPath implements Serializable {
    /**
     * Every field stays null, or 0 for the size, until its setter is called. Serializable lets an
     * instance travel in Intent extras or a Bundle.
     */
    private String originalPath;
    private String originalFileName;
    private long originalFileSize;
    private String suffix;
    private String thumbnail;
    private String imgUrl;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    public long getOriginalFileSize() {
        return originalFileSize;
    }

    public void setOriginalFileSize(long originalFileSize) {
        this.originalFileSize = originalFileSize;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
