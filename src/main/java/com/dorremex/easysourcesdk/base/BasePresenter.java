/*
 * Base presenter holding a view and a model set through setVM, plus the tags of HTTP requests it
 * started; onDestory cancels each recorded tag through OkHttpUtils, then clears the view and
 * model.
 */
package com.dorremex.easysourcesdk.base;

import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc Presenter基类; after onDestory the view and model are dropped, so late results are ignored
 **/
public abstract class BasePresenter<V extends BaseView, M extends BaseModel> {
    protected V mView;
    protected M mModel;
    private final List<String> mTasks = new ArrayList<>();

    public void setVM(V view, M model) {
        mView = view;
        mModel = model;
    }

    /**
     * 记录请求的标记, onDestory 时取消
     *
     * @param tag    标记
     * @param taskId ID
     */
    public void addTask(String tag, int taskId) {
        // Only the tag is stored; a tag added twice stays in the list twice and is cancelled
        // twice.
        mTasks.add(tag);
    }

    public void onDestory() {
        for (String tag : mTasks) {
            OkHttpUtils.getInstance().cancelTag(tag);
        }
        mTasks.clear();
        mView = null;
        mModel = null;
    }
}
