/*
 * Holds the server base URL and the endpoint URLs as mutable static strings: ServiceName.init
 * builds the base from GlobalVar.HOST and GlobalVar.PORT, and Document.init appends each path to
 * it. Every field stays null until its init runs.
 */
package com.dorremex.easysourcesdk.global;

/**
 * 接口地址; rebuilt from GlobalVar.HOST and GlobalVar.PORT by GlobalVar.toggleSvrAddrType
 */
public class HttpInterface {

    /** 服务地址 */
    public static class ServiceName {
        public static String SERVICE;

        public static void init() {
            // The base always ends in "/", since the paths appended in Document.init have no
            // leading slash.
            SERVICE = "http://" + GlobalVar.HOST + ":" + GlobalVar.PORT + "/";
        }
    }

    /** 接口 */
    public static class Document {
        /** 门户首页 */
        public static String HOME_PAGE;
        /** 获取用户信息: mobile */
        public static String GET_USER_INFO;
        /** 获取用户聊天室: mobile, userChatSign */
        public static String GET_USER_CHAT;
        /** 绑定手机: mobile, channelId, platform */
        public static String BIND;
        /** 安卓版本信息 */
        public static String GET_ANDROID_VERSION_INFO;
        /** 修改用户信息: mobile, nickName */
        public static String UPDATE_USER_INFO;
        /** 发送消息: userFromId, userToId, chatId, dataType, message */
        public static String SEND_CHAT_MESSAGE;
        /** 发送图片, 语音, 文件消息 */
        public static String SEND_ALLFILE_MESSAGE;
        /** 创建单聊: userFromId, userToId */
        public static String CREATE_CHAT;
        /** 创建群聊: userFromId, numberIds, chatName */
        public static String CREATE_GROUP;

        public static void init() {
            // ServiceName.init must run first: SERVICE is read once here, so a null base yields
            // URLs starting with "null", and a later base change takes effect only after
            // Document.init runs again.
            String service = ServiceName.SERVICE;
            HOME_PAGE = service + "portal/index.html";
            GET_USER_INFO = service + "api/user/getUserInfo";
            GET_USER_CHAT = service + "api/chat/getUserChat";
            BIND = service + "api/user/bind";
            GET_ANDROID_VERSION_INFO = service + "api/version/android";
            UPDATE_USER_INFO = service + "api/user/updateUserInfo";
            SEND_CHAT_MESSAGE = service + "api/chat/sendChatMessage";
            SEND_ALLFILE_MESSAGE = service + "api/chat/sendAllFileMessage";
            CREATE_CHAT = service + "api/chat/createChat";
            CREATE_GROUP = service + "api/chat/createGroup";
        }
    }
}
