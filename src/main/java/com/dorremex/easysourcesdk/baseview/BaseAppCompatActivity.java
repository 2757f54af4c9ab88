/*
 * Base activity that fixes the startup order: it sets the layout from setLayout, binds ButterKnife
 * views, then runs the data, view, fetch, custom and event hooks in turn; on destroy it runs
 * destoryPre before unbinding.
 */
package com.dorremex.easysourcesdk.baseview;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * @desc Activity基类: setLayout → 绑定 → initDate → initView → getDate → initCustomFunction → bindEvent
 **/
public abstract class BaseAppCompatActivity extends AppCompatActivity {
    protected String TAG = getClass().getSimpleName();
    private Unbinder mUnbinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayout());
        // Binding must follow setContentView so the views exist, and must precede the hooks so
        // they see bound fields.
        mUnbinder = ButterKnife.bind(this);
        initDate();
        initView();
        getDate();
        initCustomFunction();
        bindEvent();
    }

    @Override
    protected void onDestroy() {
        // destoryPre runs while bound views are still set; unbind clears them afterwards.
        destoryPre();
        mUnbinder.unbind();
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    /** 布局 */
    protected abstract int setLayout();

    /** 销毁前的处理 */
    protected abstract void destoryPre();

    /** 初始化数据 */
    protected abstract void initDate();

    /** 初始化控件 */
    protected void initView() {
    }

    /** 获取数据 */
    protected abstract void getDate();

    /** 自定义功能 */
    protected abstract void initCustomFunction();

    /** 绑定事件 */
    protected abstract void bindEvent();
}
