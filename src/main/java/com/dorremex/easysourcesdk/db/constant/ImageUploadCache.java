/*
 * Names for the image upload cache table, which pairs a local original (path, name, size, suffix,
 * thumbnail) with the image URL the server returned. These names carry no padding spaces; the
 * keyword fragments in DbConstant supply them.
 */
package com.dorremex.easysourcesdk.db.constant;

/**
 * @description:    图片缓存表
 */
public class ImageUploadCache {

    public static final String ID_INT = "_c_id";

    public static final String TABLE_NAME = "imgUploadCache";

    public static final String ORIGINAL_PATH = "originalPath";     // 原图片地址

    public static final String ORIGINAL_FILENAME = "originalFileName";      //原图片名称

    public static final String SUFFIX = "suffix";   //图片后缀


    public static final String IMGURL = "imgUrl";       //缓存的图片的返回URL


    public static final String ORIGINAL_FILESIZE = "originalFileSize";      //原图片大小

    public static final String THUMBNAIL = "thumbnail";        //缩略图地址


}
