/*
 * Table and column names for the local user table, used by both the CREATE and the ALTER
 * statements in DbConstant. Each name is padded with spaces so concatenation keeps tokens apart;
 * phone serves as the primary key.
 */
package com.dorremex.easysourcesdk.db.constant;

/**
 * @description: 本地用户 table 表信息
 */
public class UserTable {

    /** 表名 */
    public static final String TABLE_NAME = " userinfo ";


    public final static String USER_PHONE = " phone ";
    public final static String USER_CHANNEL = " channel ";
    public final static String USER_APPID = " appId ";
    public final static String USER_SUCCESSED = " successed ";
    public final static String USER_HEAD_IMAGE = " headImage ";
    public final static String USER_NICK_NAME = " nickName ";
    public final static String USER_CHATSIGN = " chatSign ";
    public final static String USER_COMPANY = " company ";
    public final static String USER_NAME = " name ";
    public final static String USER_USERID = " userId ";




}
