/*
 * Carries one chat message, stored or in transit, as a serializable set of public fields with no
 * methods beyond its constructors. The two full constructors copy every argument straight into the
 * matching field. They differ only in whether msgId is given or set to an empty string.
 */
package com.evrivex.nbmessage.model;

import java.io.Serializable;

/**
 * 类名称：ChatMsgBean
 * 类描述：消息对象实体
 */
public class ChatMsgBean implements Serializable {

    // 数据库主键
    public int M_id;

    // 消息ID
    public String msgId;

    // 会话ID
    public String chatId;

    // 接收人ID
    public String userToId;

    // 消息内容
    public String message;

    // 发送人Id
    public String userId;

    // 会话类型
    public String chatType;

    public int status;

    // 消息类型
    public int msgType;

    // 文件大小
    public int msgSize;

    // 消息发送时间
    public long msgDate;

    // 文件显示名
    public String msgTitle;

    // 业务ID
    public String RefBusinessId;

    public int RadioType;

    public String uid;

    // 上传百分比
    public int upLoadProgress = 0;

    /**
     * Sets msgId to an empty string instead of null, so calling length() or equals on msgId of a
     * fresh bean does not throw. The other strings stay null and all numbers stay 0,
     * upLoadProgress included.
     */
    public ChatMsgBean() {
        M_id = 0;
        chatId = null;
        userToId = null;
        message = null;
        userId = null;
        chatType = null;
        msgId = "";
    }

    /**
     * For messages that have no msgId yet, msgId becomes an empty string; upLoadProgress is set by
     * no constructor and starts at 0.
     */
    public ChatMsgBean(int _M_id , String _chatId , String _userToId, String _message, String _userId, String _chatType, int _status, int _msgType, int _msgSize, long _msgDate, String _msgTitle, String _RefBusinessId, int _radioType, String _uid) {
        M_id = _M_id;
        msgId = "";
        chatId = _chatId;
        userToId = _userToId;
        message = _message;
        userId = _userId;
        chatType = _chatType;
        status = _status;
        msgType = _msgType;
        msgSize = _msgSize;
        msgDate = _msgDate;
        msgTitle = _msgTitle;
        RefBusinessId = _RefBusinessId;
        RadioType = _radioType;
        uid = _uid;
    }

    public ChatMsgBean(int _M_id ,  String _msgId, String _chatId , String _userToId, String _message, String _userId, String _chatType, int _status, int _msgType, int _msgSize, long _msgDate, String _msgTitle, String _RefBusinessId, int _radioType, String _uid) {
        M_id = _M_id;
        msgId = _msgId;
        chatId = _chatId;
        userToId = _userToId;
        message = _message;
        userId = _userId;
        chatType = _chatType;
        status = _status;
        msgType = _msgType;
        msgSize = _msgSize;
        msgDate = _msgDate;
        msgTitle = _msgTitle;
        RefBusinessId = _RefBusinessId;
        RadioType = _radioType;
        uid = _uid;
    }
}
