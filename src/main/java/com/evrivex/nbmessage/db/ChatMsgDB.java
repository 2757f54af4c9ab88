/*
 * Reads and writes rows of the chatMsg table through a DatabaseManager, turning ChatMsgBean fields
 * into insert parameters and turning query rows (lists of column-name maps) back into beans or
 * short preview strings. The constructor captures the current user's phone as userId, and the
 * per-chat reads and the delete only match rows whose RefBusinessId equals that value. Updates
 * find their rows by chatId, msgId, the _M_id key or uid. Paged and last-message reads sort by
 * _M_id descending, so the row with the highest _M_id comes first.
 */
package com.evrivex.nbmessage.db;

import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easysourcesdk.base.BaseApplication;
import com.dorremex.easysourcesdk.db.DBHelper;
import com.dorremex.easysourcesdk.db.DatabaseManager;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.dorremex.easysourcesdk.global.constant.MsgType;
import com.evrivex.nbmessage.model.ChatMsgBean;
import com.evrivex.nbmessage.util.filemanager.BaseObserveInterface;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChatMsgDB implements BaseObserveInterface{
	private static final String TAG = "ChatMsgDB";
	/**
	 * Obtained once in the constructor through getInstance and used for every statement in this
	 * class.
	 */
	private DatabaseManager mDBM;
	/**
	 * Read once at construction, so a later change to the global user is not seen by an existing
	 * instance.
	 */
	private String userId;

	public ChatMsgDB() {
		mDBM = DatabaseManager.getInstance(new DBHelper(BaseApplication.getAppContext().get()));
		userId = GlobalVar.getGlobalUserInfo().getPhone();
	}

	/**
	 * 插入聊天消息
	 *
	 * @param chatMsg
	 */
	public void addChatMsg(ChatMsgBean chatMsg) {
		// The column list and the params array below must stay in the same order; _M_id is not set
		// here, and the bean's RadioType is stored in the VedioStaus column.
		String sql = "insert into chatMsg (msgId,chatId,userToId,message,userId,chatType,status,msgType,msgSize,msgDate,msgTitle,RefBusinessId,VedioStaus,uid)"
				+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		Object[] params = {chatMsg.msgId,chatMsg.chatId, chatMsg.userToId, chatMsg.message,
				chatMsg.userId, chatMsg.chatType, chatMsg.status, chatMsg.msgType, chatMsg.msgSize,
				chatMsg.msgDate, chatMsg.msgTitle, chatMsg.RefBusinessId, chatMsg.RadioType, chatMsg.uid};
		mDBM.operator(sql, params);
	}


	/**
	 * 更新聊天消息为已读
	 *
	 * @param chatId 聊天对象的ID
	 */
	public void updateChatStatusById(String chatId) {
		// The value is trimmed before the comparison, so a whitespace-only chatId is rejected as
		// well as null or empty.
		if (chatId == null || "".equals(chatId.trim())) {
			ELog.e(TAG, "updateChatStatusById(chatId): 参数不能为空！");
			return;
		}
		// Only rows still at status 0 are switched to 1; rows with any other status are left as
		// they are.
		String sql = "update chatMsg set status=1 where chatId = ? and status=0";
		mDBM.operator(sql, new String[]{chatId});
	}

	/**
	 * 更新指定消息的内容
	 * @param chatId
	 */
	public void updateChatMsgById(String chatId, String msgId, String msg) {
		if (chatId == null || "".equals(chatId.trim())) {
			ELog.e(TAG, "updateChatStatusById(chatId): 参数不能为空！");
			return;
		}
		// msg itself is not checked, so a null message is passed straight to the update.
		if (msgId == null || "".equals(msgId.trim())) {
			ELog.e(TAG, "updateChatStatusById(msgId): 参数不能为空！");
			return;
		}
		String sql = "update chatMsg set message = ? where chatId = ? and msgId = ?";
		mDBM.operator(sql, new String[]{msg, chatId, msgId});
	}

	@Override
	public void updateVideoStatus(String chatId,int msgId,int status){
		if (chatId == null || "".equals(chatId.trim())) {
			ELog.e(TAG, "updateChatStatusById(chatId): 参数不能为空！");
			return;
		}
		String sql = "update chatMsg set VedioStaus=? where chatId = ? and msgId=?" ;
		// The parameter array is String[], so the int arguments are turned into text with +"".
		mDBM.operator(sql, new String[]{status+"", chatId,msgId+""});
	}

	/**
	 * 删除聊天消息
	 *
	 * @param chatId  聊天对象的ID
	 */
	public void delChatMsgs(String chatId) {
		if (chatId == null || "".equals(chatId.trim())) {
			ELog.e(TAG, "delChatMsgs(chatId): 参数不能为空！");
			return;
		}
		// RefBusinessId is matched against the captured user phone, so only this user's rows for
		// chatId are deleted.
		String sql = "delete from chatMsg where  RefBusinessId = ? and  chatId=?" ;
		mDBM.operator(sql, new String[]{String.valueOf(userId), chatId});

	}

	/**
	 * 获取对应聊天对象的最后一条聊天数据
	 *
	 * @param chatId
	 * @return
	 */
	public String getLastMsg(String chatId) {
		// A chatId shorter than 5 characters after trimming is also rejected, so "1234" returns an
		// empty string.
		if (chatId == null || "".equals(chatId.trim()) || chatId.trim().length() < 5) {
			ELog.e(TAG, "getLastMsg(chatId): 参数不能为空！");
			return "";
		}
		String sql = "select * from chatMsg where RefBusinessId = ? and  chatId = ? order by _M_id desc limit 1 offset 0";
		List<Map> list = mDBM.query(sql,
									new String[]{String.valueOf(userId),chatId},
									new String[]{"message"});
		String msg= "";
		if (list != null && list.size() != 0) {
			// String.valueOf turns a null message value into the text "null".
			msg = String.valueOf(list.get(0).get("message"));
			// Previews are cut to 10 characters plus four dots, for example "Hello, world!" (13
			// chars) becomes "Hello, wor....".
			if (msg.length() > 10) {
				msg = msg.substring(0, 10) + "....";
			}
		}
		return msg;
	}

	/**
	 * 更新音频播放状态为已播放
	 *
	 * @param _mid
	 */
	public void  UpdateRadioStatusById(int _mid)
	{
		// _mid is the row's _M_id value, so exactly one message row is targeted.
		String sql = "update chatMsg set VedioStaus=1 where _M_id = ?" ;
		mDBM.operator(sql, new String[]{String.valueOf(_mid)});
	}

	/**
	 * 根据uid,更新语音是否播放状态
	 * @param uid
	 * @param status
	 */
	public void  UpdateNumRadioStatusByUId(String uid,int status) {
		// Every row sharing this uid receives the same status.
		String sql1 = "update chatMsg set VedioStaus = ? where uid = ?" ;
		mDBM.operator(sql1, new String[]{String.valueOf(status),String.valueOf(uid)});
	}

	/**
	 * 获取聊天对象的最后一条聊天数据
	 *
	 * @param chatId  聊天对象的ID
	 * @return
	 */
	public ChatMsgBean getLastChatMsg(String chatId) {
		// Stays null when chatId is blank or no row matches, so callers must check for null.
		ChatMsgBean cm = null;

		if (chatId == null || "".equals(chatId.trim())) {
			ELog.e(TAG, "getLastChatMsg(chatId): 参数不能为空！");
			return cm;
		}
		String sql = "select * from chatMsg where RefBusinessId = ? and  chatId = ? order by _M_id desc limit 1 offset 0";
		String[] params = {String.valueOf(userId),chatId};
		// Every key read below must be requested here; a missing numeric key gives the text
		// "null", which Integer.valueOf rejects with NumberFormatException.
		String[] columns = new String[]{"_M_id", "chatId", "userToId", "message", "userId", "chatType", "status", "msgType", "msgSize", "msgDate", "msgTitle","RefBusinessId","VedioStaus","uid"};
		List<Map> list = mDBM.query(sql, params, columns);
		if (list != null && list.size() != 0) {
			Map map = list.get(0);
			cm = new ChatMsgBean();
			cm.M_id = Integer.valueOf(String.valueOf(map.get("_M_id")));
			cm.chatId = String.valueOf(map.get("chatId"));
			cm.userToId = String.valueOf(map.get("userToId"));
			// ASCII commas in the preview are replaced with full-width commas.
			cm.message = String.valueOf(map.get("message")).replace(",","，");
			cm.userId = String.valueOf(map.get("userId"));
			cm.chatType = String.valueOf(map.get("chatType"));
			cm.status = Integer.valueOf(String.valueOf(map.get("status")));
			cm.msgType = Integer.valueOf(String.valueOf(map.get("msgType")));
			cm.msgSize = Integer.valueOf(String.valueOf(map.get("msgSize")));
			cm.msgDate = Long.valueOf(String.valueOf(map.get("msgDate")));
			cm.msgTitle = String.valueOf(map.get("msgTitle"));
			cm.RefBusinessId = String.valueOf(map.get("RefBusinessId"));
			cm.RadioType = Integer.valueOf(String.valueOf(map.get("VedioStaus")));
			cm.uid = String.valueOf(map.get("uid"));
			// Non-text message types get a fixed bracketed label instead of their content; only
			// the default branch keeps and trims the stored text.
			switch (cm.msgType) {
			case MsgType.MSG_IMAGE:
				cm.message = "[图片]";
				break;
			case MsgType.MSG_VEDIO:
				cm.message = "[语音]";
				break;
			case MsgType.MSG_POSITION:
				cm.message = "[位置坐标]";
				break;
			case MsgType.MSG_TIP:
				cm.message = "[群消息]";
				break;
			case MsgType.MSG_FILE:
				cm.message = "[文件]";
				break;
			default:
                // Cuts to 10 characters plus three dots, for example a 12-character text keeps its
                // first 10 and gains "...".
                cm.message = cm.message.length() > 10 ? cm.message.substring(0, 10) + "..." : cm.message;
				break;
			}
		}
		return cm;
	}

	/**
	 * 获取用户的消息未读数
	 *
	 * @return
	 */
	public int getUnreadCount(String userId) {
		// The userId parameter hides the field, so the count is taken for the id passed in, not
		// the captured phone.
		int res = 0;
		if (userId == null || "".equals(userId.trim())) {
			ELog.e(TAG, "getChatMsgs(offset, chatId): 参数不能为空！");
			return res;
		}
		// Counts every status 0 row for that RefBusinessId across all chats, by fetching the
		// matching rows and taking the list size.
		String sql = "select * from chatMsg where RefBusinessId = ? and status=0 ";
		String[] params = {String.valueOf(userId)};
		String[] columns = new String[]{"_M_id"};
		List<Map> list = mDBM.query(sql, params, columns);
		if (list != null) {
			res = list.size();
		}
		return res;
	}

	/**
	 * 获取对应聊天对象的消息,每次只获取10条
	 *
	 * @param offset  开始获取数据的偏移量
	 * @param chatId  聊天对象的ID
	 * @return
	 */
	public List<ChatMsgBean> getChatMsgs(int offset, String chatId) {
		List<ChatMsgBean> resList = null;
		if (chatId == null || "".equals(chatId.trim())) {
			ELog.e(TAG, "getChatMsgs(offset, chatId): 参数不能为空！");
			return resList;
		}
		// Pages of 10 with the offset written into the SQL text, for example offset 10 returns the
		// 11th to 20th rows in _M_id descending order.
		String sql = "select * from chatMsg where RefBusinessId = ? and  chatId = ? order by _M_id desc limit 10 offset "+offset;
		String[] params = {String.valueOf(userId),chatId};
		String[] columns = new String[]{"_M_id", "chatId", "userToId", "message", "userId", "chatType", "status", "msgType", "msgSize", "msgDate", "msgTitle","RefBusinessId","VedioStaus","uid","msgId"};
		List<Map> list = mDBM.query(sql, params, columns);
		// Null is returned only for a blank chatId; when no rows match, the result is an empty
		// list.
		resList = new LinkedList<ChatMsgBean>();
		for (Map map : list) {
			ChatMsgBean cm = new ChatMsgBean();
			cm.M_id = Integer.valueOf(String.valueOf(map.get("_M_id")));
			cm.chatId = String.valueOf(map.get("chatId"));
			cm.message = String.valueOf(map.get("message"));
			cm.userToId = String.valueOf(map.get("userToId"));
			cm.userId = String.valueOf(map.get("userId"));
			cm.chatType = String.valueOf(map.get("chatType"));
			cm.status = Integer.valueOf(String.valueOf(map.get("status")));
			cm.msgType = Integer.valueOf(String.valueOf(map.get("msgType")));
			cm.msgSize = Integer.valueOf(String.valueOf(map.get("msgSize")));
			cm.msgDate = Long.valueOf(String.valueOf(map.get("msgDate")));
			cm.msgTitle = String.valueOf(map.get("msgTitle"));
			cm.RefBusinessId = String.valueOf(map.get("RefBusinessId"));
			cm.RadioType = Integer.valueOf(String.valueOf(map.get("VedioStaus")));
			cm.uid = String.valueOf(map.get("uid"));
			cm.msgId = String.valueOf(map.get("msgId"));
			resList.add(cm);
		}
		return resList;
	}
	/**
	 * 获取对应聊天对象的消息,每次获取count条
	 *
	 * @param count   每次获取聊天消息的记录条数
	 * @param offset  开始获取数据的偏移量
	 * @param chatId  聊天对象的ID
	 * @return
	 */
	public List<ChatMsgBean> getUnReadChatMsgs(int count, int offset, String chatId) {
		List<ChatMsgBean> resList = null;
		if (chatId == null || "".equals(chatId.trim())) {
			ELog.e(TAG, "getUnReadChatMsgs(count, offset, chatId): 参数不能为空！");
			return resList;
		}
		// No status condition is applied, so this returns up to count rows of any status, starting
		// at offset in _M_id descending order.
		String sql = "select * from chatMsg where RefBusinessId = ? and  chatId = ? order by _M_id desc limit " + count + " offset " + offset;
		String[] params = { String.valueOf(userId),chatId };
		String[] columns = new String[]{"_M_id", "chatId", "userToId", "message", "userId", "chatType", "status", "msgType", "msgSize", "msgDate", "msgTitle","RefBusinessId","VedioStaus","uid","msgId"};
		List<Map> list = mDBM.query(sql, params, columns);
		resList = new LinkedList<ChatMsgBean>();
		for (Map map : list) {
			ChatMsgBean cm = new ChatMsgBean();
			cm.M_id = Integer.valueOf(String.valueOf(map.get("_M_id")));
			cm.chatId = String.valueOf(map.get("chatId"));
			cm.userToId = String.valueOf(map.get("userToId"));
			cm.message = String.valueOf(map.get("message"));
			cm.userId = String.valueOf(map.get("userId"));
			cm.chatType = String.valueOf(map.get("chatType"));
			cm.status = Integer.valueOf(String.valueOf(map.get("status")));
			cm.msgType = Integer.valueOf(String.valueOf(map.get("msgType")));
			cm.msgSize = Integer.valueOf(String.valueOf(map.get("msgSize")));
			cm.msgDate = Long.valueOf(String.valueOf(map.get("msgDate")));
			cm.msgTitle = String.valueOf(map.get("msgTitle"));
			cm.RefBusinessId = String.valueOf(map.get("RefBusinessId"));
			cm.RadioType = Integer.valueOf(String.valueOf(map.get("VedioStaus")));
			cm.uid = String.valueOf(map.get("uid"));
			cm.msgId = String.valueOf(map.get("msgId"));
			resList.add(cm);
		}
		return resList;
	}

	/**
	 * 根据uid,更新发送状态
	 * @param uid
	 * @param status
	 */
	public boolean updateChatStatusByUid(String uid, String status) {
		String sql = "update chatMsg set status = ? where uid = ? " ;
		mDBM.operator(sql, new String[]{status,uid});
		// Returns true whether or not any row matched the uid.
		return true;
	}

	/**
	 * 根据uid更新消息数内容
	 * @param uid
	 * @param message
	 * @return
	 */
	public boolean updateChatMsgByUid(String uid, String message) {
		String sql = "update chatMsg set message = ? where uid = ? " ;
		mDBM.operator(sql, new String[]{message,uid});
		return true;
	}

	/**
	 * True when any row in the table has this msgId, whatever its chat or user; a null or empty
	 * msgId gives false without querying.
	 */
	public boolean exist(String msgId){
		boolean res = false;
		if (!StringUtil.isEmpty(msgId)) {
			String sql = "select msgId from chatMsg where msgId = ?";
			String[] params = new String[]{msgId};
			String[] columns = new String[]{"msgId"};
			List<Map> list = mDBM.query(sql, params, columns);
			if(!list.isEmpty()){
				res = true;
			}
		}
		return res;
	}

	/**
	 * Same check as exist, but on the uid column.
	 */
	public boolean existUid(String uid){
		boolean res = false;
		if (!StringUtil.isEmpty(uid)) {
			String sql = "select uid from chatMsg where uid = ?";
			String[] params = new String[]{uid};
			String[] columns = new String[]{"uid"};
			List<Map> list = mDBM.query(sql, params, columns);
			if(!list.isEmpty()){
				res = true;
			}
		}
		return res;
	}




}
