/*
 * Stand-in for okhttputils' Callback (see OkHttpUtils): the response is parsed on the network
 * thread, the rest is called on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** progress 0..1 of an upload, or of a FileCallBack download */
    public void inProgress(float progress, long total, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
