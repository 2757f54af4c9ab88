/*
 * Defines the string actions used as broadcast commands across the SDK. They cover chat creation
 * and kick-out, unread and new message refresh, sending, download and upload progress, payment,
 * page loading, logout, socket connection, title changes and location sharing. The class holds
 * only constants, and a sender and receiver pair up only when they use the identical string.
 */
package com.dorremex.easysourcesdk.global.constant;

/**
 * @类描述： 广播常量类
 */
public final class BroadCmd {
    private BroadCmd(){}//禁止new

    public static final String CREATE_CHAT = "create_chat";
    public static final String REQUEST_GET_FRIENDSHIP_LIST = "request_get_friendship_list";
    public static final String CREATE_CHAT_RETURN = "create_chat_return";
    public static final String MSGDATA_UNREAD_GET = "msgdata_unread_get";// 获取未读消息

    public static final String MSG_READ = "msgread";  // 已读消息

    public static final String CHECK_DOWNLOAD_STATUS="check_download_status";

    public static final String UPDATE_CHAT_DOWNLOAD_STATUS="update_chat_download_status";

    public static final String NEWMSG_GET = "new_msg_get";// 获取新消息
    public final static String MSGATA_UNREAD_RERESH = "msgata_unread_reresh";// 刷新各种消息未读的广播接收动作
    public final static String CHAT_KICK_OUT = "chat_kick_out";//被踢出群聊
    /**
     * 发送消息
     */
    public static final String SEND_MSG = "send_msg";

    /** 支付成功广播 */
    public static final String PAY_SUCCESS = "pay_success";
    public static final String WEB_PAGE_LOAD_FINISH = "web_page_load_finish";
    /**
     * 退出接收命令
     */
    public static final String LOGOUT_RSLT_GLOBAL_DIALOG = "logout_rslt_global_dialog";
    /**
     * 连接socket
     */
    public static final String CONNECT_SCOKET = "CONNECT_SCOKET";

    /**
     * Most values are the lower-case form of their field name, but CONNECT_SCOKET keeps upper
     * case, so string comparisons must use the constant rather than a retyped literal.
     */
    public static final String TITLE_CHANGE = "title_change";

    public static final String START_REQUEST_LOCATION = "start_request_location";
    public static final String CLOSE_REQUEST_LOCATION = "close_request_location";
    public static final String SHARE_LOCATION = "share_location";//共享位置
    public static final String UPLOAD_FILE_PROGRESS = "upload_file_progress";//上传文件的进度
 }
