/*
 * Holds process-wide static state: server addresses, socket and login flags, and the cached
 * logged-in user. toggleSvrAddrType fills the address fields first and only then calls the
 * HttpInterface inits. getGlobalUserInfo returns the cached LoginBean, or reloads it from the
 * database through UserInfoManager when it is absent. setGlobalUserInfo stores a bean and also
 * persists it through UserInfoManager.
 */
package com.dorremex.easysourcesdk.global;

import android.app.NotificationManager;

import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easysourcesdk.global.constant.HttpConstant;
import com.dorremex.easysourcesdk.model.LoginBean;

/**
 * 全局变量类
 */

public class GlobalVar {
    /**
     * 1  硬件设备类型
     */
    public static String PHONE_PLATFORM = "android";   // 手机类型
   public static NotificationManager notifyManager; //用来控制通知栏显示的
    /**
     * 1. socket 链接状态
     */
    public static boolean isScoketCanConnect = true;
    /**
     * 1 是否是init 中
     */
    public static String SocketStat = "";

    public static boolean sockect_conn = false;     //socket 是否连接

    /**
     * 1 限制首次 登录后，不断重新链接
     */
    public static boolean login_stat = false;      //是否登录中

    /**
     * 1 限制多次进入开启时,防治多线程多开线程
     */
    public static boolean isTipRun = false;
    /**
     * 1 用于判断当前页面是否是聊天页面
     */
    public static boolean isChatView = false;

    /**服务器类型 */
    public static enum SvrAddrType{
        DEVELOP,       //开发服务器
        TESTING,        //测试服务器
        RELEASE         //生产服务器
    }

    /**
     * HOST and PORT stay null and 0 until toggleSvrAddrType runs.
     */
    public static String HOST;
    public static int PORT = 0;
    /**  消息Socket地址 */

    public static String SOCKET_HOST;

    /**
     * 消息Socket端口
     */
    public static int SOCKET_PORT = 0;

    public static String PIC_HOST;

    /** SOAP上传地址 */
    public static String UPLOAD_URL;
    /**
     * 切换服务器地址类型
     */
    public static void toggleSvrAddrType(SvrAddrType svrType) {
        // The addresses are assigned before the two init calls, so anything those inits read from
        // these fields is already current.
        toggleSerAddr(svrType);
        HttpInterface.ServiceName.init();
        HttpInterface.Document.init();
    }

    /**
     * 服务器切换
     * @param svrAddrType 服务器类型
     */
    private static void toggleSerAddr(SvrAddrType svrAddrType) {

        // A null argument makes this switch throw NullPointerException. The default branch leaves
        // the previous addresses in place.
        switch (svrAddrType) {
            case DEVELOP: {
                HOST = "203.0.113.10";
                PORT = HttpConstant.Post.P_8888;
                SOCKET_HOST = "203.0.113.10";
                SOCKET_PORT = HttpConstant.Post.P_10001;
                PIC_HOST = "http://pic.example/upload/app/";
                break;
            }
            case TESTING: {
                HOST = "203.0.113.10";
                PORT = HttpConstant.Post.P_8888;
                SOCKET_HOST = "203.0.113.10";
                SOCKET_PORT = HttpConstant.Post.P_10001;
                PIC_HOST = "http://pic.example/upload/app/";
                break;
            }
            case RELEASE: {
                HOST = "203.0.113.10";
                PORT = HttpConstant.Post.P_8888;
                SOCKET_HOST = "203.0.113.10";
                SOCKET_PORT = HttpConstant.Post.P_10001;
                PIC_HOST = "http://pic.example/upload/app/";
                break;
            }
            default:
                break;
        }
        UPLOAD_URL = "http://upload.example/ashx/UploadPicOrFile.asmx";
        // The setting nb.server points every address at that host, on the same ports.
        String server = System.getProperty("nb.server");
        // The override runs after the switch because it reuses PORT, the HTTP port the switch just
        // set. SOCKET_HOST moves to the new server, but SOCKET_PORT keeps the value from the
        // switch.
        if (!StringUtil.isEmpty(server)) {
            HOST = server;
            SOCKET_HOST = server;
            PIC_HOST = "http://" + server + ":" + PORT + "/upload/app/";
            UPLOAD_URL = "http://" + server + ":" + PORT + "/ashx/UploadPicOrFile.asmx";
        }
    }
    private static LoginBean GLOBAL_USER_INFO;


    /**
     * 获取全局登录用户信息
     */
    public static LoginBean getGlobalUserInfo() {

        // A cached bean without a phone counts as missing, since phone is the user table's key.
        // The reload goes through setGlobalUserInfo, so each reload also writes the loaded bean
        // back through UserDB.initUser.
        if (GLOBAL_USER_INFO != null && !StringUtil.isEmpty(GLOBAL_USER_INFO.getPhone()))   {
            return GLOBAL_USER_INFO;
        } else {
            setGlobalUserInfo(UserInfoManager.getLoginBean());
            return GLOBAL_USER_INFO;
        }

    }

    /**
     * 设置全局登录用户信息 GLOBAL_USER_INFO 用户基本信息
     *
     * @param globalUserInfo 用户基本信息
     */
    public static void setGlobalUserInfo(LoginBean globalUserInfo) {

        // The cache is assigned before the database write, so it holds the new bean even if that
        // write throws.
        GLOBAL_USER_INFO = globalUserInfo;

        updateUserInfo(GLOBAL_USER_INFO);

    }

    /**
     * 更新用户信息  UserInfoManager
     * @param bean 用户基本信息
     */
    private static void updateUserInfo(LoginBean bean) {
        UserInfoManager.initLoginBean(bean);

    }

}
