/*
 * Subclass of OkHttpUtils whose only addition is a static entry point that returns a new
 * PostFileFormBuilder for each multi-file form post.
 */
package com.dorremex.easysourcesdk.util.okhttp;

import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.OkHttpClient;

/**
 * OkHttpUtils 扩展，提供多文件上传的构建入口
 */


public class OkHttpUtilsCus extends OkHttpUtils {

    public OkHttpUtilsCus(OkHttpClient okHttpClient) {
        super(okHttpClient);
    }


    public static PostFileFormBuilder tourPostFiles() {
        return new PostFileFormBuilder();
    }

}
