/*
 * Column names for the chat list table that DbConstant.CREATE_CHAT_LIST builds, one row per
 * conversation. Only ID_INT and TABLE_NAME carry padding spaces; the other names get their spacing
 * from the type keywords they are joined with.
 */
package com.dorremex.easysourcesdk.db.constant;

/**
 * 聊天列表
 */

public class ChatList {
    public final static String ID_INT = " _B_id ";

     public final static String TABLE_NAME = " chatList ";

    public final static String IMG ="img" ;
    public final static String CHAT_ID ="chatId" ;
    public final static String CHAT_NAME ="chatName" ;
    public final static String ASSIS_TO_ID ="assisToId" ;
    public final static String CHAT_TYPE ="chatType" ;
    public final static String CREATE_TIME ="createTime" ;
    public final static String USER_ID ="UserId" ;
    public final static String LAST_CONTENT ="lastContent" ;
    /**
     * Stored as INTEGER, as are the id and isManager, so unlike the TEXT columns it compares and
     * sums as a number.
     */
    public final static String UNREADCOUNT ="unreadCount" ;
    public final static String PREFIX ="prefix" ;
    public final static String IS_KICK ="isKick" ;
    public final static String DISTURB ="disturb" ;
    public final static String SAVE ="save" ;
    public final static String IS_MANAGER ="isManager" ;   //群聊中是否是群主  0 :群主   1：管理员   3：成员

}
