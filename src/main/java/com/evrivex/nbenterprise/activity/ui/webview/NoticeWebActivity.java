/*
 * Web page activity, reachable through the router under "NoticeWebActivity", that shows the back
 * icon and loads the passed URL as its home URL.
 */
package com.evrivex.nbenterprise.activity.ui.webview;

import android.view.View;

import com.chenenyu.router.annotation.Route;

@Route("NoticeWebActivity")
public class NoticeWebActivity extends BaseWebviewActivity {

    @Override
    protected void initBackIcon() {
        mIvBack.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showPage() {
        mHomeUrl = mUrl;
        loadUrl(mUrl);
    }
}
