/*
 * Application start-up. After the base class runs, it initialises the toast helper, stores the
 * notification manager in GlobalVar, selects release server addresses, sets up ImageLoader with a
 * default configuration and starts the router service.
 */
package com.evrivex.nbenterprise.activity.application;

import android.app.NotificationManager;
import android.content.Context;

import com.dorremex.easylinkingutils.utils.EToastUtils;
import com.dorremex.easysourcesdk.base.BaseApplication;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.dorremex.easysourcesdk.router.RouterService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口
 */
public class NBApp extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        EToastUtils.init(this);
        GlobalVar.notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every launch switches GlobalVar to the RELEASE server address type.
        GlobalVar.toggleSvrAddrType(GlobalVar.SvrAddrType.RELEASE);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Starts the router service for this package, last, after the globals above are set.
        RouterService.startSystemService(this, getPackageName());
    }
}
