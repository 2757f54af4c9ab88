/*
 * Keeps profile details (avatar URL, name, update time) for users in the strangerList table, keyed
 * by userId, through a DatabaseManager. addChatUser inserts without looking for an existing row,
 * so isExistUserId is the way to choose between adding a user and calling updateChatUser. Every
 * lookup reads only the first matching row and returns null when nothing matches.
 */
package com.evrivex.nbmessage.db;

import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easysourcesdk.base.BaseApplication;
import com.dorremex.easysourcesdk.db.DBHelper;
import com.dorremex.easysourcesdk.db.DatabaseManager;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.evrivex.nbmessage.model.ContactBean;

import java.util.List;
import java.util.Map;

public class StrangerDB {
	private static final String TAG = "StrangerDB";
	private DatabaseManager mDBM;
	private String userId;

	public StrangerDB() {
		mDBM = DatabaseManager.getInstance(new DBHelper(BaseApplication.getAppContext().get()));
		userId = GlobalVar.getGlobalUserInfo().getPhone();
	}


	/**
	 * 根据userId,判断该联系人是否存在本地数据库
	 * @param userId
	 */
	public boolean isExistUserId(String userId) {
		boolean res = false;
		if (StringUtil.isEmpty(userId)) {
			ELog.e(TAG, "isExistUserId(userId): 参数不能为空！");
		} else {
			String sql = "select * from strangerList where userId = ?" ;
			// getCount on the select decides existence: any count above zero means the user is
			// stored.
			int count = mDBM.getCount(sql, new String[]{userId});
			res = count > 0;
		}

		return res;
	}

	/**
	 * 添加联系人
	 * @param imgUrl 头像
	 * @param name   用户名称
	 * @param userId 用户ID
	 */
	public void addChatUser(String imgUrl,String name, String userId) {
		// imgUrl is not checked, so an empty or null avatar is still inserted.
		if (StringUtil.isEmpty(name) || StringUtil.isEmpty(userId)) {
			ELog.e(TAG, "addChatUser(userName, userId): 参数不能为空！");
			return;
		}
		String sql = "insert into strangerList (imgUrl,name,userId,updateDate) values(?,?,?,?)";
		// updateDate is set to the current time in milliseconds, stored as text.
		String[] params = {imgUrl,name, userId,System.currentTimeMillis()+""};
		mDBM.operator(sql, params);
	}

	/**
	 * 更新联系人信息
	 *
	 * @param imgUrl 头像
	 * @param name   用户名称
	 * @param userId 用户ID
	 */
	public void updateChatUser(String imgUrl,String name, String userId,String updatatime) {
		if (StringUtil.isEmpty(name) || StringUtil.isEmpty(userId)) {
			ELog.e(TAG, "updateChatUser(userName, userId): 参数不能为空！");
			return;
		}
		// Every row with this userId is updated, and updateDate takes the caller's updatatime text
		// as given rather than the current time.
		String sql = "update strangerList set imgUrl= ?,name= ?,updateDate= ? where userId= ?";
		String[] params = {imgUrl,name,updatatime, userId};
		mDBM.operator(sql, params);
	}

	/**
	 * 获取用户头像
	 * @param userId 用户ID
	 * @return
	 */
	public String getImgByUserId(String userId) {
		// Null when userId is empty or no row exists; a stored null imgUrl comes back as the text
		// "null" through String.valueOf.
		String res = null;
		if (StringUtil.isEmpty(userId)) {
			ELog.e(TAG, "getImgByUserId(userId): 参数不能为空！");
		} else {
			String sql = "select imgUrl from strangerList where userId=?";
			List<Map> list = mDBM.query(sql, new String[]{userId}, new String[]{"imgUrl"});
			if (list != null && list.size() != 0) {
				res = String.valueOf(list.get(0).get("imgUrl"));
			}
		}
		return res;
	}

	/**
	 * 获取用户其他信息
	 * @param customerId 用户ID
	 * @return
	 */
	public ContactBean getUserData(String customerId) {
		ContactBean Cust = null;
		// Unlike the other lookups, customerId is not checked for empty before the query.
		String sql = "select userId,imgUrl,name,updateDate from strangerList where userId=?";
		List<Map> list = mDBM.query(sql, new String[]{customerId},
				new String[]{"userId","imgUrl","name","updateDate"});
		if(list != null && list.size() != 0){
			Map map = list.get(0);
			Cust = new ContactBean();
			// The stored userId is placed in the bean's mobile field.
			Cust.setMobile(String.valueOf(map.get("userId")));
			Cust.setHeadImage(String.valueOf(map.get("imgUrl")));
			Cust.setNickName(String.valueOf(map.get("name")));
			Cust.setUpdateDate(String.valueOf(map.get("updateDate")));
		}
		return Cust;
	}

	/**
	 * 根据userId查询昵称
	 * @param userId
	 * @return
	 */
	public String getNameByUserId(String userId) {
		String res = null;
		if (StringUtil.isEmpty(userId)) {
			ELog.e(TAG, "getNameByUserId(userId): 参数不能为空！");
		} else {
			String sql = "select * from strangerList where userId= ?";
			// Although the SQL selects every column, only the name column is requested from the
			// result.
			List<Map> list = mDBM.query(sql, new String[]{userId}, new String[]{"name"});
			if (list != null && list.size() != 0) {
				res = String.valueOf(list.get(0).get("name"));
			}
		}
		return res;
	}

}
