/*
 * Stand-in for the share SDK's image (see UMShareAPI): the image's address.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
