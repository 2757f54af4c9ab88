/*
 * Registers one route with the router: the key "NoticeWebActivity" maps to that activity class in
 * the given table.
 */
package com.chenenyu.router;

import com.evrivex.nbenterprise.activity.ui.webview.NoticeWebActivity;

import java.util.Map;

public class AppRouteTable implements RouteTable {
    @Override
    public void handle(Map<String, Class<?>> routeTable) {
        routeTable.put("NoticeWebActivity", NoticeWebActivity.class);
    }
}
