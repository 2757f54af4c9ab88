/*
 * Static helpers that open the SDK's screens by route name with an optional Bundle, plus one that
 * starts a background service in a given package. Each screen helper delegates to goToActivity or
 * goToActivityForResult inherited from BaseRouterService. The route strings must equal the names
 * the screens register, as QRActivity does with @Route("QRActivity").
 */
package com.dorremex.easysourcesdk.router;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * @Description 配置路由跳转的服务类
 */
public class RouterService extends BaseRouterService {

    /**
     * 开启后台
     */
    public static void startSystemService(Context context, String packageName) {
        Intent intent = new Intent("com.evrivex.nbmessage.service.SystemService");
        // Setting the package makes the service intent explicit; the platform rejects implicit
        // intents passed to startService.
        intent.setPackage(packageName);
        context.startService(intent);
    }


    /**
     * app 封装的 web
     */
    public static void goToNoticeWebActivity(Context context, Bundle bundle) {
        // The caller supplies the page address in the bundle; QRActivity passes it under the key
        // "url".
        goToActivity(context, "NoticeWebActivity", bundle);
    }

    /**
     * 聊天
     */
    public static void goToChatActivity(Context context, Bundle bundle) {
        goToActivity(context, "NBMessageActivity", bundle);
    }

    /**
     * 昵称设置，带返回结果
     */
    public static void goToeNickSettingResult(Context context, Bundle bundle, int code) {
        goToActivityForResult(context, "NBMessageUserNickSettingActivity", bundle, code);
    }

    /**
     * 个人设置
     */
    public static void goToUserSettingActivity(Context context, Bundle bundle) {
        goToActivity(context, "NBMessageUserSettingActivity", bundle);
    }

    /**
     * 图片
     */
    public static void goToRotatePhotoActivity(Context context, Bundle bundle) {
        goToActivity(context, "RotatePhotoActivity", bundle);
    }

    /**
     * 二维码
     */
    public static void goToQRActivity(Context context, Bundle bundle) {
        goToActivity(context, "QRActivity", bundle);
    }

}
