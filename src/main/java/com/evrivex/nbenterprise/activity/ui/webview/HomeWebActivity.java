/*
 * The home web page screen, built on BaseWebviewActivity's hooks: it hides the back icon's
 * container and loads a fixed home page URL.
 */
package com.evrivex.nbenterprise.activity.ui.webview;

import android.view.View;

import com.dorremex.easysourcesdk.global.HttpInterface;

/**
 * 启动页: 门户首页, 没有返回按钮
 */
public class HomeWebActivity extends BaseWebviewActivity {

    @Override
    protected void initBackIcon() {
        ((View) mIvBack.getParent()).setVisibility(View.GONE);
    }

    @Override
    protected void showPage() {
        // The home URL is stored before loading so the base class can return to it.
        mHomeUrl = HttpInterface.Document.HOME_PAGE;
        loadUrl(mHomeUrl);
    }
}
