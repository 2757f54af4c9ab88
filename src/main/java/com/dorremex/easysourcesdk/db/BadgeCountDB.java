/*
 * Keeps per-user badge counters in tblBadgeCount, one row per key and user, with the count stored
 * as text in the value column. Each method first selects the matching row through DatabaseManager
 * and then inserts or updates, so a key never touched reads back as "0". The user is the phone
 * number taken from the global user info when the instance is built, so an instance keeps
 * addressing that user for its whole life.
 */
package com.dorremex.easysourcesdk.db;

import com.dorremex.easysourcesdk.base.BaseApplication;
import com.dorremex.easysourcesdk.db.constant.BadgeCount;
import com.dorremex.easysourcesdk.global.GlobalVar;

import java.util.List;
import java.util.Map;

/*  SQL API
 *
 *  徽标管理表
 *       1、保存键值
 *       2、添加数据
 *       3、清空数据
 *
 */
public class BadgeCountDB {
    private static final String TAG = "BadgeCountDB";

    /**
     * Column names trimmed from the padded BadgeCount names, e.g. " value " becomes "value"; they
     * are also the map keys read from query rows.
     */
    public static final String[] COL_ALL = {BadgeCount.ID_INT.trim(), BadgeCount.FUNCTION_KEY.trim(), BadgeCount.FUNCTION_VALUE.trim(), BadgeCount.USER_ID.trim()};
    /**
     * Each instance obtains the database manager from a DBHelper built on the application context.
     */
    private DatabaseManager mDBM = DatabaseManager.getInstance(new DBHelper(BaseApplication.getAppContext().get()));

    private String myId = GlobalVar.getGlobalUserInfo().getPhone(); //当前登陆用户

    /**
     * Predefined values for the key column, each naming one badge counter.
     */
    public interface KeyName {
        String Yue_Msg = "YueMsg";  //约界面
        String APPLY_FRIEND = "ApplyFriend"; //朋友界面
        String LOGOUT = "LOGOUT"; //退出登陆
    }


    /**
     * 新增数据到表
     *
     * @param key
     */
    public void addNewBadge(String key) {
        String sql = "SELECT * FROM  tblBadgeCount  WHERE  key  =? AND  userid  =? ";
        String[] param = {key, myId};
        // Rows come back as maps keyed by the trimmed names in COL_ALL; an empty list means no
        // counter exists yet for this key and user.
        List<Map> dm = mDBM.query(sql, param, COL_ALL);
        if (dm.isEmpty()) {
            sql = "INSERT INTO  tblBadgeCount  ( key  ,  value  ,  userid )  VALUES(?,?,?)";
            // A new counter starts at "1" because this call is itself the first increment.
            String[] param1 = {key, "1", myId};
            mDBM.operator(sql, param1);
        } else {
            sql = "UPDATE  tblBadgeCount  SET  value  =? WHERE  key  =?  AND  userid  =?";
            // Parses the stored text and adds one, e.g. "4" becomes "5"; text that is not a
            // decimal integer makes Integer.parseInt throw NumberFormatException.
            String[] param1 = {String.valueOf(Integer.parseInt(dm.get(0).get(BadgeCount.FUNCTION_VALUE.trim()).toString()) + 1), key, myId};
            mDBM.operator(sql, param1);
        }
    }

    /**
     * Same increment as addNewBadge(String), but for the given user id instead of the captured
     * one.
     */
    @Deprecated
    public void addNewBadge(String key, String userid) {
        String sql = "SELECT * FROM  tblBadgeCount  WHERE  key  =? AND  userid  =? ";
        String[] param = {key, userid};
        List<Map> dm = mDBM.query(sql, param, COL_ALL);
        if (dm.isEmpty()) {
            sql = "INSERT INTO  tblBadgeCount  ( key  ,  value  ,  userid )  VALUES(?,?,?)";
            String[] param1 = {key, "1", userid};
            mDBM.operator(sql, param1);
        } else {
            sql = "UPDATE  tblBadgeCount  SET  value  =? WHERE  key  =?  AND  userid  =?";
            String[] param1 = {String.valueOf(Integer.parseInt(dm.get(0).get(BadgeCount.FUNCTION_VALUE.trim()).toString()) + 1), key, userid};
            mDBM.operator(sql, param1);
        }
    }


    /**
     * 更新徽标数
     */
    public void updateBadge(String key, String num) {
        String sql = "SELECT * FROM  tblBadgeCount  WHERE  key  =?  AND  userid  =?";
        String[] param = {key, myId};
        List<Map> dm = mDBM.query(sql, param, COL_ALL);

        // Sets the counter to num as given, creating the row when missing; num is not checked to
        // be numeric.
        if (dm.isEmpty()) {
            sql = "INSERT INTO  tblBadgeCount ( key  ,  value  ,  userid  )  VALUES(?,?,?)";
            String[] param1 = {key, num, myId};


            mDBM.operator(sql, param1);
        } else {
            sql = "UPDATE  tblBadgeCount  SET  value  =?  WHERE  key  =?  AND  userid  =?";
            String[] param1 = {num, key, myId};
            mDBM.operator(sql, param1);
        }
    }

    /**
     * 清空单条记录
     *
     * @param key
     */
    public void cleanSingleValue(String key) {
        String sql = "SELECT * FROM  tblBadgeCount  WHERE  key  =?  AND  userid  =?";
        String[] param = {key, myId};

        List<Map> dm = mDBM.query(sql, param, COL_ALL);

        // Resetting writes "0" rather than deleting the row, and does nothing when no row exists,
        // since getValueByKey already reports a missing row as "0".
        if (!dm.isEmpty()) {
            sql = "UPDATE  tblBadgeCount  SET  value  =?  WHERE  key  =?  AND  userid  =?";
            String[] param2 = {"0", key, myId};
            mDBM.operator(sql, param2);
        }
    }

    /**
     * 取出对应的值
     */
    public String getValueByKey(String key) {
        String sql = "SELECT  value  FROM  tblBadgeCount  WHERE  key  =?  AND  userid  =?";
        String[] param = {key, myId};
        List<Map> dm = mDBM.query(sql, param, new String[]{BadgeCount.FUNCTION_VALUE.trim()});

        // A missing row yields "0", so callers get a number-like string either way.
        return dm.isEmpty() ? "0" : dm.get(0).get(BadgeCount.FUNCTION_VALUE.trim()).toString();
    }

    /**
     * Reads the counter for the given user id; otherwise identical to getValueByKey(String).
     */
    @Deprecated
    public String getValueByKey(String key, String userid) {
        String sql = "SELECT  value  FROM  tblBadgeCount  WHERE  key  =?  AND  userid  =?";
        String[] param = {key, userid};
        List<Map> dm = mDBM.query(sql, param, new String[]{BadgeCount.FUNCTION_VALUE.trim()});

        return dm.isEmpty() ? "0" : dm.get(0).get(BadgeCount.FUNCTION_VALUE.trim()).toString();
    }
}
