/*
 * Names for the location cache table in DbConstant, which stores longitude, latitude and update
 * time as TEXT, keyed by an autoincrement id.
 */
package com.dorremex.easysourcesdk.db.constant;

/**
 * 地理位置缓存
 */

public class LocationCache {
    public final static String ID_INT = " _c_id ";

     public final static String TABLE_NAME = " locationCache ";



    public final static String LONGITUDE ="longitude";
    public final static String LATITUDE = "latitude";
    public final static String USER_ID ="userId" ;
    public final static String UPDATETIME ="updatetime" ;

}
