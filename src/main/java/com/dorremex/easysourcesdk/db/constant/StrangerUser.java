/*
 * Names for the stranger list table that DbConstant.CREATE_STRANGERLIST builds. Only the table
 * name and id are space-padded; the type keywords separate the other names.
 */
package com.dorremex.easysourcesdk.db.constant;

/**
 * 陌生人 -- 用户
 *
 */

public class StrangerUser {
    public static final String ID_INT = " _f_id ";    // id

     public static final String TABLE_NAME = " strangerList ";    // 表名

     public static final String USER_ID = "userId";     // 用户ID
     public static final String IMG_URL ="imgUrl";      //图片
     public static final String NAME ="name";       //名称
     public static final String IS_DUAL ="isDual";        //双工聊天通道ID
     public static final String UPDATE_DATE ="updateDate";        //更新时间


}
