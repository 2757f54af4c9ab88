package com.dorremex.easysourcesdk.db.constant;

/**
 * 聊天消息
 */

public class ChatMsgConstant {

    /**
     * The downloadList table also has an _M_id column that refers to this key, so renaming this
     * column breaks that link.
     */
    public final static String ID_INT = " _M_id ";    //主键


    public final static String TABLE_NAME = " chatMsg ";   //表名

    public final static String CHAT_ID ="chatId";  //(单聊用) userId, (群聊 群ID)
    public final static String USER_TO_ID ="userToId";  //  接受者id  单聊或无线群  用户    有线群聊群ID
    public final static String MESSAGE ="message";   //消息
    public final static String USER_ID ="userId";   //发送者ID
    /**
     * Stored as TEXT like most columns here. Values such as 1 and 3 come back as strings, so
     * compare them as strings.
     */
    public final static String CHAT_TYPE ="chatType";   //聊天类型   1,单聊 3 群聊
    public final static String STATUS ="status";    // 状态  0 ,未读  , 1,已读  , 2未上传成功 , 3,上传中
    public final static String MSG_TYPE ="msgType";   //文件类型 0文字 ,1 图片 , 2语音, 3定位 ,4视频
    public final static String MSG_SIZE ="msgSize";   //文件大小
    public final static String MSG_DATE ="msgDate";//接受时间
    public final static String MSG_TITLE ="msgTitle";//通知类型下一级
    public final static String REF_BUSINESSID ="RefBusinessId";//关联对像id
    public final static String VEDIO_STAUS ="VedioStaus";//视频状态
    public final static String UID ="uid";
    /**
     * MSG_ID is the only INTEGER column besides the key. Every other field in CREATE_CHAT_MESSAGE
     * is TEXT.
     */
    public final static String MSG_ID ="msgId";


}
