/*
 * Stores location fixes in the locationCache table and reads back the most recent one for the
 * current userId. Coordinates and the insert time are written as strings and parsed back to
 * doubles on read. Writes and reads share the userId field, so a stored fix is only found by a
 * read that uses the same id.
 */
package com.evrivex.nbenterprise.db;

import com.baidu.mapapi.model.LatLng;
import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easysourcesdk.db.DBHelper;
import com.dorremex.easysourcesdk.db.DatabaseManager;
import com.evrivex.nbenterprise.activity.application.NBApp;

import java.util.List;
import java.util.Map;

/**
 * 描述：位置信息存储库操作类
 */

public class LocationDB {

    private static final String TAG = "LocationDB";
    private DatabaseManager mDBM;
    private String userId = "";

    public LocationDB(){
        // Builds a new DBHelper from the application context on every construction, and
        // DatabaseManager.getInstance supplies the manager that both methods use.
        mDBM = DatabaseManager.getInstance(new DBHelper(NBApp.getAppContext().get()));
    }

    /**
     * 新增一条位置信息缓存
     */
    public void addLocation(LatLng ll) {
        if(ll == null || StringUtil.isEmpty(ll.latitude+"") || StringUtil.isEmpty(ll.longitude+"")){
            ELog.e(TAG,"addLocation(ll): 参数不能为空！");
            return;
        }
        // updatetime holds epoch milliseconds from System.currentTimeMillis at the time of insert.
        String sql = "insert into locationCache (longitude,latitude,userId,updatetime) values(?,?,?,?)";
        String[] params = new String[]{
                ll.longitude+"",
                ll.latitude+"",
                userId,
                System.currentTimeMillis()+""
        };
        mDBM.operator(sql,params);
    }

    /**
     * 获取最近一条缓存位置
     */
    public LatLng getLastLocation(){
        LatLng ll = null;
        try{
            // Rows come back with the highest _c_id first, and only that first row is used.
            String sql = "select longitude,latitude from locationCache where userId=? order by _c_id desc";
            List<Map> result = mDBM.query(sql, new String[]{userId}, new String[]{"longitude","latitude"});
            if(result == null || result.size() == 0){
                return ll;
            }
            Map map = result.get(0);
            Double lon = Double.valueOf(String.valueOf(map.get("longitude")));
            Double lat = Double.valueOf(String.valueOf(map.get("latitude")));
            ll = new LatLng(lat,lon);
        }catch(Exception e){
            ELog.e(e);
        }
        return ll;
    }

}
