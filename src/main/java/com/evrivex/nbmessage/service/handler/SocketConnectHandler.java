/*
 * Opens the socket connection for the logged-in user and records the result in the global login
 * flag. The constructor reads the user id once and falls back to empty strings when no user info
 * can be read. run builds a JSON handshake from the id, token, user agent and device id and passes
 * it to ConnectionManager.connect. Receiving starts only when a socket is returned. Exceptions in
 * run are logged and leave login_stat unchanged.
 */
package com.evrivex.nbmessage.service.handler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easylinkingutils.utils.PhoneUtils;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.evrivex.nbmessage.socket.ConnectionManager;

import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class SocketConnectHandler implements Runnable {
    private Context mContext;
    private String userId;
    private String randomStr;

    public SocketConnectHandler(Context context){
        try {
            userId = GlobalVar.getGlobalUserInfo().getPhone();
            randomStr = "<SOCKET_TOKEN>";
        }catch (Exception e){
            // Both fields are blanked, so the handshake still runs with an empty id and token.
            userId ="";
            randomStr = "";
        }
        
        mContext = context;
    }
    
    @Override
    public void run() {
        try {
            Map<String, String> infomap = new HashMap<>();
            infomap.put("id", userId+"");
            infomap.put("token", randomStr);
            // cuid is always sent as an empty string.
            infomap.put("cuid", "");
            String api  = "Android"+ Build.VERSION.SDK_INT;
            PackageInfo packageInfo = getPackageInfo(mContext);
            // The user agent joins the SDK level and the version code, for example "Android28;
            // easylinking-v15"; without package info the version part is just "easylinking-v".
            String apkVersion = "easylinking-v"+(packageInfo==null?"":packageInfo.versionCode);
            String ua = api + "; " + apkVersion;
            infomap.put("userAgent", ua);
            infomap.put("deviceToken", PhoneUtils.getDeviceIMEI(mContext));
            String info = JSONObject.toJSONString(infomap);

            // userId+"" turns a null phone into the string "null" for both the id argument and the
            // handshake.
            Socket socket = ConnectionManager.connect(GlobalVar.SOCKET_HOST, GlobalVar.SOCKET_PORT, userId+"", info);
            if(socket != null) {
                GlobalVar.login_stat = true;
                ConnectionManager.startToReceive();
                ELog.e("socket-----------------------> successed");
            }else{
                GlobalVar.login_stat = false;
                ELog.e("socket-----------------------> failed");
            }
        }catch (Exception e){
            ELog.e("SocketConnectHandler ===================> ", e.getLocalizedMessage());
        }

    }

    /**
     * Returns null when the lookup fails, and run then sends an empty version code.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            // 获取packagemanager的实例
            PackageManager pm = context.getPackageManager();
            // getPackageName()是当前应用的包名
            packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }
}
