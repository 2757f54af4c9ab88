/*
 * Data access for the chatList table, scoped to the logged-in user: every statement filters on
 * UserId, captured from GlobalVar when the instance is built. Writes go through
 * DatabaseManager.operator with bound arguments. Reads use getCount for existence checks, or query
 * plus getChat, which maps the first matching row to a ChatListBean.
 */
package com.evrivex.nbmessage.db;

import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easysourcesdk.base.BaseApplication;
import com.dorremex.easysourcesdk.db.DBHelper;
import com.dorremex.easysourcesdk.db.DatabaseManager;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.evrivex.nbmessage.model.ChatListBean;

import java.util.List;
import java.util.Map;

/**
 * 会话列表, 只含当前登录用户的会话
 */
public class ChatListDB {
	private static final String TAG = "ChatListDB";
	/**
	 * The columns requested by getChat and then read back from each row map by name.
	 */
	private static final String[] COLUMNS = {"_B_id", "img", "chatId", "chatName", "assisToId", "chatType",
			"createTime", "UserId", "lastContent", "unreadCount", "prefix", "disturb", "save", "isManager"};
	private DatabaseManager mDBM;
	/**
	 * Read once in the constructor, so after a user change a new instance is needed to see the new
	 * user's chats.
	 */
	private String userId;

	public ChatListDB() {
		mDBM = DatabaseManager.getInstance(new DBHelper(BaseApplication.getAppContext().get()));
		userId = GlobalVar.getGlobalUserInfo().getPhone();
	}

	public boolean isExistChatId(String chatId) {
		String sql = "select * from chatList where UserId = ? and chatId = ?";
		// A chat exists when at least one row matches both the user and the chatId.
		return mDBM.getCount(sql, new String[]{userId, chatId}) > 0;
	}

	/**
	 * 添加会话, 未读数为0
	 */
	public void addChat(String chatId, String chatName, String chatType, String assisToId,
						String disturb, String save, String isManager) {
		// A new chat starts with unreadCount 0 and createTime set to now as a millisecond string.
		// No duplicate check is made here, so isExistChatId decides between addChat and
		// updateChat.
		String sql = "insert into chatList (chatId,chatName,chatType,assisToId,disturb,save,isManager,"
				+ "UserId,createTime,unreadCount) values(?,?,?,?,?,?,?,?,?,0)";
		mDBM.operator(sql, new Object[]{chatId, chatName, chatType, assisToId, disturb, save, isManager,
				userId, String.valueOf(System.currentTimeMillis())});
	}

	public void updateChat(String chatId, String chatName, String chatType, String assisToId,
						   String disturb, String save, String isManager) {
		// Leaves createTime, unreadCount, lastContent and prefix unchanged.
		String sql = "update chatList set chatName = ?,chatType = ?,assisToId = ?,disturb = ?,save = ?,"
				+ "isManager = ? where UserId = ? and chatId = ?";
		mDBM.operator(sql, new Object[]{chatName, chatType, assisToId, disturb, save, isManager, userId, chatId});
	}

	/**
	 * 更新会话时间
	 */
	public void updateChat(String chatId) {
		// Touches only createTime, setting it to the current milliseconds.
		String sql = "update chatList set createTime = ? where UserId = ? and chatId = ?";
		mDBM.operator(sql, new String[]{String.valueOf(System.currentTimeMillis()), userId, chatId});
	}

	public String getChatName(String chatId) {
		ChatListBean chat = getChatById(chatId);
		// A missing chat gives "" rather than null.
		return chat == null ? "" : chat.getChatName();
	}

	/**
	 * @return true 消息提醒 (disturb = 1)
	 */
	public boolean getIsDisturb(String chatId) {
		ChatListBean chat = getChatById(chatId);
		// True only when disturb is exactly "1"; a missing chat gives false.
		return chat != null && "1".equals(chat.getDisturb());
	}

	public void updatePrefix(String chatId, String prefix) {
		update("prefix", prefix, chatId);
	}

	public void updateLastContent(String chatId, String content) {
		update("lastContent", content, chatId);
	}

	public void increateUnread(String chatId) {
		// The increment happens inside SQL, so no value is read into Java and written back.
		String sql = "update chatList set unreadCount = unreadCount + 1 where UserId = ? and chatId = ?";
		mDBM.operator(sql, new String[]{userId, chatId});
	}

	public void updateChatName(String chatName, String chatId) {
		update("chatName", chatName, chatId);
	}

	public void isKick(String chatId, boolean isKick) {
		// Writes an isKick column, which is not in COLUMNS, so getChat never reads it back.
		update("isKick", isKick ? "1" : "0", chatId);
	}

	public void updateManager(String myId, String chatId) {
		// Compares myId with the phone read fresh from GlobalVar, not the cached userId, and
		// stores "1" or "0".
		update("isManager", GlobalVar.getGlobalUserInfo().getPhone().equals(myId) ? "1" : "0", chatId);
	}

	public boolean isManager(String chatId) {
		// Counts rows for this user and chat with isManager = 1.
		String sql = "select * from chatList where UserId = ? and chatId = ? and isManager = 1";
		return mDBM.getCount(sql, new String[]{userId, chatId}) > 0;
	}

	public void readAll(String chatId) {
		String sql = "update chatList set unreadCount = 0 where UserId = ? and chatId = ?";
		mDBM.operator(sql, new String[]{userId, chatId});
	}

	public ChatListBean getChatById(String chatId) {
		return getChat("select * from chatList where UserId = ? and chatId = ?", chatId);
	}

	/**
	 * @return 与该用户的会话, 没有时为null
	 */
	public ChatListBean getChatByUserId(String assisToId, String chatType) {
		return getChat("select * from chatList where UserId = ? and assisToId = ? and chatType = ?",
				assisToId, chatType);
	}

	/**
	 * The column name is joined into the SQL text, so only the constant names passed by this class
	 * go there; the value is a bound argument.
	 */
	private void update(String column, String value, String chatId) {
		String sql = "update chatList set " + column + " = ? where UserId = ? and chatId = ?";
		mDBM.operator(sql, new String[]{value, userId, chatId});
	}

	private ChatListBean getChat(String sql, String... args) {
		// Puts userId first so the parameters match the placeholder order: getChatByUserId("u2",
		// "1") gives {userId, "u2", "1"}.
		String[] params = new String[args.length + 1];
		params[0] = userId;
		System.arraycopy(args, 0, params, 1, args.length);
		List<Map> list = mDBM.query(sql, params, COLUMNS);
		// No row logs the first argument and returns null; getChatName and getIsDisturb turn that
		// into "" and false.
		if (list.isEmpty()) {
			ELog.e(TAG, "no chat for " + args[0]);
			return null;
		}
		// Only the first row is used, whatever order the query returns.
		Map map = list.get(0);
		// The value goes through String.valueOf before Integer.valueOf, so the id parses whether
		// the map holds a number or a string.
		ChatListBean bean = new ChatListBean(Integer.valueOf(String.valueOf(map.get("_B_id"))),
				(String) map.get("img"), (String) map.get("chatId"), (String) map.get("chatName"),
				(String) map.get("assisToId"), (String) map.get("chatType"), (String) map.get("createTime"),
				(String) map.get("lastContent"));
		bean.setUserId((String) map.get("UserId"));
		bean.setUnreadCount(Integer.valueOf(String.valueOf(map.get("unreadCount"))));
		bean.setPrefix((String) map.get("prefix"));
		bean.setDisturb((String) map.get("disturb"));
		bean.setSave((String) map.get("save"));
		return bean;
	}
}
