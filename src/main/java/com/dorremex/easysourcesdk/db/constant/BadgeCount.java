/*
 * Table and column names for the per-user key/value badge count table that DbConstant creates.
 */
package com.dorremex.easysourcesdk.db.constant;

/**
 * 角标数
 */

public class BadgeCount {
    public final static String ID_INT = " _c_id ";

     public final static String TABLE_NAME = " tblBadgeCount ";



    public final static String FUNCTION_KEY =" key ";
    public final static String FUNCTION_VALUE = " value ";
    public final static String USER_ID =" userid " ;

}
