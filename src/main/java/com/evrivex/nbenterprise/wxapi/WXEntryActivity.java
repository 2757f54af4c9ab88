/*
 * Empty subclass whose whole behaviour comes from the inherited WeChat callback activity.
 */
package com.evrivex.nbenterprise.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
