/*
 * Exposes how many files have been queued in the files list inherited from PostFormBuilder.
 */
package com.dorremex.easysourcesdk.util.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

/**
 * 多文件上传的构建器
 */
public class PostFileFormBuilder extends PostFormBuilder {

    /**
     * @return 已添加的文件数
     */
    public int getFilesNum() {
        return files.size();
    }
}
