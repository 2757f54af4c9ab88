/*
 * Stores the logged-in user's profile in the userinfo table and reads it back as a LoginBean.
 * initUser empties the table before inserting, so getUserLoginBean, which reads only the first
 * row, sees the latest saved login. Both share the DatabaseManager that getInstance returns.
 */
package com.dorremex.easysourcesdk.db;

import android.content.Context;

import com.dorremex.easysourcesdk.db.constant.UserTable;
import com.dorremex.easysourcesdk.model.LoginBean;

import java.util.List;
import java.util.Map;

public class UserDB {

    private DatabaseManager dbManager ;
    public UserDB(Context context){
        // Gets the DatabaseManager from getInstance for a DBHelper on the given context.
        dbManager = DatabaseManager.getInstance(new DBHelper(context));
    }

    public void initUser(LoginBean bean){
        // A null bean leaves the table untouched, keeping the previous user.
        if (bean!=null){
            String delSql = "delete from  userinfo ";
            // Deleting every row first means a new login replaces the old one instead of adding a
            // second row.
            dbManager.operator(delSql,null);

            String sql = "insert into  userinfo ( phone  , " +
                    " channel  , " +
                    " appId  , " +
                    " successed  , " +
                    " headImage  , " +
                    " nickName  , " +
                    " chatSign  , " +
                    " company  , " +
                    " name  , " +
                    " userId ) values (?,?,?,?,?,?,?,?,?,?)";
            // Values bind in the column order of the insert above, with userId last.
            String[] params= {bean.getPhone(), bean.getChannel(),
                bean.getAppId(),bean.getSuccessed(),
                bean.getHeadImage(), bean.getNickName(),bean.getChatSign(),bean.getCompany(),
                    bean.getName(),bean.getUserId()
            };

            dbManager.operator(sql, params);
        }
    }

    public LoginBean getUserLoginBean() {
        String sql = "select * from  userinfo ";
        // The constants are trimmed before use, and the same trimmed names serve as keys when
        // reading the result map.
        String[] columns = {UserTable.USER_PHONE.trim(),
                UserTable.USER_CHANNEL.trim(),
                UserTable.USER_APPID.trim(),
                UserTable.USER_SUCCESSED.trim(),
                UserTable.USER_USERID.trim(),
                UserTable.USER_HEAD_IMAGE.trim(),
                UserTable.USER_NICK_NAME.trim(),
                UserTable.USER_CHATSIGN.trim(),
                UserTable.USER_COMPANY.trim(),
                UserTable.USER_NAME.trim()};
        // With an empty table the caller gets a blank LoginBean, not null.
        LoginBean loginBean = new LoginBean();
        List<Map> resList = dbManager.query(sql,new String[]{},columns);
        if (resList!=null&&resList.size()>0){
            // String.valueOf turns a value missing from the map into the text "null".
            loginBean.setPhone(String.valueOf(resList.get(0).get(UserTable.USER_PHONE.trim())));
            loginBean.setChannel(String.valueOf(resList.get(0).get(UserTable.USER_CHANNEL.trim())));
            loginBean.setAppId(String.valueOf(resList.get(0).get(UserTable.USER_APPID.trim())));
            loginBean.setSuccessed(String.valueOf(resList.get(0).get(UserTable.USER_SUCCESSED.trim())));
            loginBean.setUserId(String.valueOf(resList.get(0).get(UserTable.USER_USERID.trim())));
            loginBean.setHeadImage(String.valueOf(resList.get(0).get(UserTable.USER_HEAD_IMAGE.trim())));
            loginBean.setNickName(String.valueOf(resList.get(0).get(UserTable.USER_NICK_NAME.trim())));
            loginBean.setChatSign(String.valueOf(resList.get(0).get(UserTable.USER_CHATSIGN.trim())));
            loginBean.setCompany(String.valueOf(resList.get(0).get(UserTable.USER_COMPANY.trim())));
            loginBean.setName(String.valueOf(resList.get(0).get(UserTable.USER_NAME.trim())));
        }

        return loginBean;
    }
}
