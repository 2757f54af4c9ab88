/*
 * Reads and writes the logged-in user's record through a new UserDB built on the application
 * context for each call. GlobalVar uses these methods to load and persist its cached user.
 */
package com.dorremex.easysourcesdk.global;

import com.dorremex.easysourcesdk.base.BaseApplication;
import com.dorremex.easysourcesdk.db.UserDB;
import com.dorremex.easysourcesdk.model.LoginBean;

/**用户信息管理*/
public class UserInfoManager {
    /**
     * @return LoginBean      用户基本信息
     */
    public static LoginBean getLoginBean(){
        UserDB user = new UserDB(BaseApplication.getAppContext().get());
        return user.getUserLoginBean();
    }

    /**
     * @param bean  格式化用户基本信息
     */
    public static void initLoginBean(LoginBean bean){
        UserDB user = new UserDB(BaseApplication.getAppContext().get());
        user.initUser(bean);
    }

}
