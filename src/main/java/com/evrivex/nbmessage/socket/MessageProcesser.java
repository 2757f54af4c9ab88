/*
 * Handles one incoming chat message, given as a JSON object, on whatever thread runs it. Work for
 * the same chat is serialized through a fair lock kept in a static map, and the message is then
 * branched by type. Notice-style types only bump a badge counter and the global ring flag, then
 * return. Content types get a chat-list entry, created from an HTTP lookup or refreshed, plus an
 * optional time-separator row, the stored message, a chat-list preview and unread count, a system
 * notification, the ring flag and a local broadcast.
 */
package com.evrivex.nbmessage.socket;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easysourcesdk.base.BaseApplication;
import com.dorremex.easysourcesdk.db.BadgeCountDB;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.dorremex.easysourcesdk.global.HttpInterface;
import com.dorremex.easysourcesdk.global.constant.BroadCmd;
import com.dorremex.easysourcesdk.global.constant.BundleConstant;
import com.dorremex.easysourcesdk.global.constant.MsgType;
import com.evrivex.nbmessage.NBMessageActivity;
import com.evrivex.nbmessage.R;
import com.evrivex.nbmessage.db.ChatListDB;
import com.evrivex.nbmessage.db.ChatMsgDB;
import com.evrivex.nbmessage.db.StrangerDB;
import com.evrivex.nbmessage.model.ChatListBean;
import com.evrivex.nbmessage.model.ChatMsgBean;
import com.evrivex.nbmessage.model.ContactBean;
import com.evrivex.nbmessage.util.ConcurrentUserInfoService;
import com.evrivex.nbmessage.util.RadioSave;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageProcesser implements Runnable {
	/**
	 * Filled from the JSON fields at the start of run; the empty defaults hold only until then.
	 */
	private String mChatId = "";
	private String mCreatedAt = "";
	private String mMsgType = "";
	private String mMsgValue = "";
	private String mMsgTitle = "";
	private String mFromId = "";
	private int mMsgId = -1;
	private String mToId = "";
	private String mDataType = "";
	private String mChatName = "";
	private Context mContext;
	private LocalBroadcastManager lbm;
	/**
	 * The current user's phone number, compared with fromId and toId to find the other party of a
	 * one-to-one chat.
	 */
	private String myId = "";
	private ChatMsgDB mChatMsgDB;
	private ChatListDB mChatListDB;
	private StrangerDB mStrangerDB;
	private BadgeCountDB mBadgeCountDB;
	private ConcurrentUserInfoService userInfoService;
	private JSONObject messageObj;

	/**
	 * One fair lock per chatId, shared by all instances so that messages of one chat are stored
	 * one at a time; entries stay for the life of the process.
	 */
	private static Map<String, Lock> locks = new ConcurrentHashMap<>();
	/**
	 * Message ids marked through toProcess; run removes an id once its content message is stored,
	 * while notice-style types return before that removal.
	 */
	private static Map<String, String> msgToProc = new ConcurrentHashMap<>();

	/**
	 * Reads the app context and the current user's phone from globals, so the global user info
	 * must be set before a processor is built.
	 */
	MessageProcesser(JSONObject messageObj) {
		this.messageObj = messageObj;
		mContext = BaseApplication.getAppContext().get();
		lbm = LocalBroadcastManager.getInstance(mContext);
		mChatMsgDB = new ChatMsgDB();
		mChatListDB = new ChatListDB();
		mStrangerDB = new StrangerDB();
		mBadgeCountDB = new BadgeCountDB();
		myId = GlobalVar.getGlobalUserInfo().getPhone();
		userInfoService = new ConcurrentUserInfoService(mContext);
	}

	/**
	 * A null id gives false here, because ConcurrentHashMap.containsKey would throw on null.
	 */
	static boolean isToProcess(String msgId) {
		return (msgId != null && msgToProc.containsKey(msgId));
	}

	/**
	 * Null ids are ignored, since ConcurrentHashMap rejects null keys.
	 */
	static void toProcess(String msgId) {
		if (msgId != null)
			msgToProc.put(msgId, msgId);
	}

	private int messageType = -1;
	/**
	 * Set only in checkIsKickAndGroupNum; when true, msgTip shows the rename text built from
	 * oldName and title instead of the message body.
	 */
	private boolean isTitleChanged = false;
	private boolean isKickout = false;
	private String oldName = "";
	private String title = "";
	private boolean isShouldRing = false;

	/**
	 * The notification id and request code are both chatId.hashCode(), so a newer message in the
	 * same chat replaces that chat's notification rather than adding another.
	 */
	private void msgTip(ChatMsgBean chatMsg) {
		CharSequence contentTitle = mChatName;
		CharSequence contentText = "";
		Intent notificationIntent = null;
		if (!isTitleChanged) {
			if (chatMsg.msgType == MsgType.MSG_TEXT) {
				// Only group-chat text carries mention markers, so only there are they stripped
				// before display.
				if ("groupchat".equals(chatMsg.chatType)
						&& chatMsg.message.contains("@")) {
					contentText = parseIDtoString(chatMsg.message);
				} else {
					contentText = chatMsg.message;
				}
				notificationIntent = turnToMsgActivity();
			} else if (chatMsg.msgType == MsgType.MSG_IMAGE) {
				contentText = "[图片]";
				notificationIntent = turnToMsgActivity();
			} else if (chatMsg.msgType == MsgType.MSG_VEDIO) {

				contentText = "[语音]";
				notificationIntent = turnToMsgActivity();
			} else if (chatMsg.msgType == MsgType.MSG_POSITION) {

				contentText = "[位置]";
				notificationIntent = turnToMsgActivity();
			} else if (chatMsg.msgType == MsgType.MSG_TIP) {
				// Tip and file messages show their title, not their value.
				contentText = chatMsg.msgTitle;
				notificationIntent = turnToMsgActivity();
			} else if (chatMsg.msgType == MsgType.MSG_FILE) {
				contentText = chatMsg.msgTitle;
				notificationIntent = turnToMsgActivity();
			} else {
				contentText = "[请更新版本]";
				notificationIntent = turnToMsgActivity();
			}
		} else {
			contentText = "\"" + oldName + "\"" + "名称修改为:" + title;
			notificationIntent = turnToMsgActivity();
		}
		// The request code is the chat's, like the notification id, so each chat keeps its own
		// PendingIntent; FLAG_UPDATE_CURRENT refreshes that chat's bean.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, chatMsg.chatId.hashCode(),
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder = new Notification.Builder(mContext);
		Notification notification = builder.setSmallIcon(R.mipmap.ic_launcher)
				.setTicker("涌企客(1)").setWhen(System.currentTimeMillis())
				.setContentTitle(contentTitle).setContentText(contentText)
				.setContentIntent(contentIntent).build();
		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		GlobalVar.notifyManager.notify(chatMsg.chatId.hashCode(), notification);
	}

	/**
	 * Packs the current chat's fields into a ChatListBean, so it must run after run has parsed
	 * them.
	 */
	private Intent turnToMsgActivity() {
		Intent notificationIntent = new Intent(mContext, NBMessageActivity.class);
		// NEW_TASK is needed because the activity is started from an application context, not from
		// an activity.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);// 将会清空所有task中在他之上的activity
		ChatListBean chatListBean = new ChatListBean();
		chatListBean.chatId = mChatId;
		chatListBean.chatName = mChatName;
		chatListBean.chatType = mDataType;
		chatListBean.assisToId = mToId;
		chatListBean.userId = myId;
		Bundle bundle = new Bundle();
		bundle.putSerializable(BundleConstant.KEY_CHAT, chatListBean);
		notificationIntent.putExtras(bundle);
		return notificationIntent;
	}


	@Override
	public void run() {
		// Declared outside the try and assigned only after parsing, so a JSON failure skips unlock
		// in finally.
		Lock lock = null;
		try {
			isShouldRing = false;
			// A missing key throws JSONException; the outer catch logs it and the message is
			// dropped.
			mMsgType = messageObj.getString("Type");
			mMsgValue = messageObj.getString("Value");
			mMsgTitle = messageObj.getString("Title");
			mChatId = messageObj.getString("chatId");
			mCreatedAt = messageObj.getString("createdAt");
			mFromId = messageObj.getString("fromId");
			mToId = messageObj.getString("toId");
			mMsgId = messageObj.getInt("msgId");
			mDataType = messageObj.getString("dataType");


			lock = getLock(mChatId);
			lock.lock();

			mChatName = mChatListDB.getChatName(mChatId);

			if (mMsgType.equalsIgnoreCase("Text")) {
				messageType = MsgType.MSG_TEXT;
			} else if (mMsgType.equalsIgnoreCase("Image")) {
				messageType = MsgType.MSG_IMAGE;
				// Image values are relative paths; prefixing PIC_HOST forms the full address.
				mMsgValue = GlobalVar.PIC_HOST + mMsgValue;
			} else if (mMsgType.equalsIgnoreCase("Audio")) {
				messageType = MsgType.MSG_VEDIO;
				// Audio is downloaded at once, and the value becomes whatever RadioSave returns.
				mMsgValue = RadioSave.SaveRadioFromURL(GlobalVar.PIC_HOST
						+ mMsgValue);
			} else if (mMsgType.equalsIgnoreCase("Position")) {
				messageType = MsgType.MSG_POSITION;
			} else if (mMsgType.equalsIgnoreCase("Announcement")) {
				// Notice-style types below return here without storing anything; finally still
				// releases the lock.
				messageType = MsgType.MSG_TIP;
				judgeShowRing(false);
				return;
			} else if (mMsgType.equalsIgnoreCase("yueMsg")) {
				mBadgeCountDB.addNewBadge("YueMsg");
				judgeShowRing(false);
				return;
			} else if (mMsgType.equalsIgnoreCase("GroupNotice")) {
				judgeShowRing(false);
				return;
			} else if (mMsgType.equalsIgnoreCase("NewVersion")) {
				judgeShowRing(false);
				return;
			} else if (mMsgType.equalsIgnoreCase("ApplyFriend")) {
				mBadgeCountDB.addNewBadge("ApplyFriend");
				judgeShowRing(false);
				return;
			} else if (mMsgType.equalsIgnoreCase("UpdateFriendList")) {
				judgeShowRing(false);
				return;
			} else if (mMsgType.equalsIgnoreCase("File")) {
				messageType = MsgType.MSG_FILE;
			} else {
				messageType = MsgType.MSG_DEFAULT;
			}

			// 查询聊天记录是否有存chatId
			if (!mChatListDB.isExistChatId(mChatId)) {
				// 通过接口获取聊天信息，插入新的聊天
				Response response = OkHttpUtils.get()
						.url(HttpInterface.Document.GET_USER_CHAT)
						.addParams("mobile", myId)
						.addParams("userChatSign", mChatId).build().execute();
				// Failures parsing the reply are logged and processing continues, so the message
				// is still stored even if no chat-list row was added; the network call itself sits
				// outside this try, and its failure drops the message.
				try {
					String result = response.body().string();
					JSONObject jsnobj = new JSONObject(result);
					// Only the first element of data is used; an empty array throws and skips the
					// insert.
					JSONObject jo2 = jsnobj.getJSONArray("data").getJSONObject(0);
					mChatName = jo2.getString("chatName");
					userInfoService.getUserInfoById(mFromId);
					userInfoService.getUserInfoById(mToId);
					if (mDataType.equalsIgnoreCase("groupchat")) {
						String managerId = StringUtil.removeEmpty(jo2
								.getString("managerId"));
						// "1" marks the current user as the group's manager.
						String s = myId.equals(managerId) ? "1" : "0";
						String isSave = StringUtil.removeEmpty(
								jo2.getString("isSave"), "0");
						String isDisturb = StringUtil.removeEmpty(
								jo2.getString("isDisturb"), "0");
						mChatListDB.addChat(mChatId, mChatName, mDataType, "", isDisturb,
								isSave, s);
					} else {
						// In a one-to-one chat the other party is toId when the current user sent
						// the message, otherwise fromId; its nickname names the chat.
						ContactBean custom = mStrangerDB
								.getUserData(mFromId.equals(myId) ? mToId : mFromId);
						// 插入新的聊天列表
						mChatListDB.addChat(mChatId, custom.getNickName(),
								mDataType, mFromId.equals(myId) ? mToId : mFromId,
								"1", "0", "1");
					}

				} catch (Exception e) {
					ELog.e(e.getLocalizedMessage());
				}
			} else {
				mChatListDB.updateChat(mChatId);
				userInfoService
							.getUserInfoById(mFromId.equals(myId) ? mToId : mFromId);
			}

			// 处理聊天时间
			ChatMsgBean lastChatMsg = mChatMsgDB.getLastChatMsg(mChatId);

			// A separator row is stored and broadcast first when the previous message is over
			// 300000 ms old, e.g. last msgDate T and now T+300001; a chat with no earlier message
			// gets none.
			if ((lastChatMsg != null)
					&& (System.currentTimeMillis() > (lastChatMsg.msgDate + (5 * 60 * 1000)))) {

				ChatMsgBean timeChatMsg = new ChatMsgBean(0, "", mChatId,
						mToId, System.currentTimeMillis() + "", myId, mDataType, 0,
						MsgType.MSG_TIME_TIP, 0, System.currentTimeMillis(), mMsgTitle, myId, 0, "");
				mChatMsgDB.addChatMsg(timeChatMsg);

				Intent msgIntent = new Intent(BroadCmd.NEWMSG_GET);
				msgIntent.putExtra("newmsg", timeChatMsg);
				lbm.sendBroadcast(msgIntent);
			}

			// Long.valueOf throws NumberFormatException on a non-numeric createdAt, which the
			// outer catch logs, dropping the message.
			ChatMsgBean chatMsg = new ChatMsgBean(0, mMsgId + "", mChatId, mToId,
					mMsgValue, mFromId, mDataType, 0, messageType, 0,
					Long.valueOf(mCreatedAt), mMsgTitle, myId, 0, "");

			mChatMsgDB.addChatMsg(chatMsg);

			// Must come before the ring decision, because a mention found there sets isShouldRing.
			updateChatList(chatMsg);

			// A mention of the current user, found in updateChatList, rings whatever the flag.
			if (isShouldRing || mChatListDB.getIsDisturb(mChatId)) {
				isShouldRing = true;
			} else {
				isShouldRing = false;
			}

			// The notification is skipped while a chat screen is showing.
			if (!GlobalVar.isChatView) {
				msgTip(chatMsg);
			}
			judgeShowRing(isShouldRing);
			// msgId is built by string concatenation, so it is non-null here.
			if (chatMsg.msgId != null) {
				msgToProc.remove(chatMsg.msgId);
			}

			Intent msgIntent = new Intent(BroadCmd.NEWMSG_GET);
			// Only the broadcast copy is stripped here; the stored group-text row was already
			// rewritten by updateChatList.
			chatMsg.message = parseIDtoString(chatMsg.message);
			msgIntent.putExtra("newmsg", chatMsg);
			lbm.sendBroadcast(msgIntent);
		} catch (Exception e) {
			ELog.e(e.getLocalizedMessage());
			e.printStackTrace();
		} finally {
			if (lock != null) {
				lock.unlock();
			}
		}
	}

	/**
	 * Builds the chat-list preview: text as is, other types as bracketed placeholder labels. For
	 * group text it checks for the current user's mention marker, sets a prefix and the ring flag,
	 * strips markers and rewrites the stored message. Unread is raised for every type except the
	 * time tip.
	 */
	private void updateChatList(ChatMsgBean chatMsg) {
		String lastContent = "";
		if (chatMsg.msgType == MsgType.MSG_TEXT) {
			lastContent = String.valueOf(chatMsg.message);
			if ("groupchat".equals(chatMsg.chatType)) {
				if (lastContent.contains("[/@/|" + GlobalVar.getGlobalUserInfo()
						.getPhone() + "|]@")) {
					isShouldRing = true;
					mChatListDB.updatePrefix(chatMsg.chatId, "[有人@了你]");
				}
				if (lastContent.contains("@")) {
					lastContent = parseIDtoString(lastContent);
				}
				mChatMsgDB.updateChatMsgById(chatMsg.chatId, chatMsg.msgId,
						lastContent);
			}
		} else if (chatMsg.msgType == MsgType.MSG_IMAGE) {
			lastContent = "[图片]";
		} else if (chatMsg.msgType == MsgType.MSG_VEDIO) {
			lastContent = "[语音]";
		} else if (chatMsg.msgType == MsgType.MSG_POSITION) {
			lastContent = "[位置]";
		} else if (chatMsg.msgType == MsgType.MSG_TIP) {
			lastContent = "[群消息]";
		} else if (chatMsg.msgType == MsgType.MSG_FILE) {
			lastContent = "[文件]";
		}
		if (chatMsg.msgType != MsgType.MSG_TIME_TIP) {
			mChatListDB.updateLastContent(chatMsg.chatId, lastContent);
			mChatListDB.increateUnread(chatMsg.chatId);
		}
	}

	/**
	 * Synchronized so two threads cannot create separate locks for one chat; the fair
	 * ReentrantLock then grants waiting threads in request order.
	 */
	private static synchronized Lock getLock(String id) {
		Lock lock;
		if (locks.containsKey(id) && (lock = locks.get(id)) != null) {
			return lock;
		} else {
			lock = new ReentrantLock(true);
			locks.put(id, lock);
			return lock;
		}
	}

	/**
	 * True only when the top task's activity belongs to another package; an empty task list gives
	 * false.
	 */
	public boolean isApplicationBroughtToBackground() {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Parses the value as JSON with a code: 100 to 103 rename the chat, 101 marks it kicked, 102
	 * marks it kicked only when targetId is the current user, and 104 records the user as manager.
	 * Returns whether the user is manager from this message or per the stored chat; a
	 * JSONException gives false.
	 */
	private boolean checkIsKickAndGroupNum() {
		boolean isManager = false;
		try {
			isTitleChanged = true;
			oldName = mChatListDB.getChatName(mChatId);
			JSONObject jo = new JSONObject(mMsgValue);
			String code = jo.getString("code");
			isKickout = false;
			switch (code) {
				case "100":
					title = jo.getString("newChatName");
					mChatListDB.updateChatName(title, mChatId);
					updateGroupName(title, mChatId);
					isManager = true;
					break;
				case "101":
					title = jo.getString("newChatName");
					mChatListDB.isKick(mChatId, true);
					mChatListDB.updateChatName(title, mChatId);
					updateGroupName(title, messageObj.getString("chatId"));
					mChatListDB.getChatById(mChatId);
					break;
				case "102":
					title = jo.getString("newChatName");
					String targetId = jo.getString("targetId");
					if (targetId.equals(myId)) {
						isKickout = true;
						isManager = true;
					}
					mChatListDB.isKick(mChatId, isKickout);
					mChatListDB.updateChatName(title, mChatId);
					updateGroupName(title, mChatId);
					break;
				case "103":
					title = jo.getString("newChatName");
					mChatListDB.updateChatName(title, mChatId);
					updateGroupName(title, mChatId);
					break;
				case "104":
					String targetid = jo.getString("targetId");
					if (myId.equals(targetid)) {
						mChatListDB.updateManager(myId, mChatId);
						isManager = true;
					}
					break;
				case "105":
					break;
			}
			if (isManager || mChatListDB.isManager(mChatId)) {
				isManager = true;
			} else {
				isManager = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isManager;
	}

	private void updateGroupName(String s, String mChatId2) {
	}

	private String parseIDtoString(String msg) {
		String pstr = "\\[/@/\\|(\\w+)\\|\\]";
		String reStr = msg.replaceAll(pstr, "");
		return reStr;
	}

	/**
	 * Acts as a latch: once GlobalVar.isTipRun is true, passing false never clears it.
	 */
	private void judgeShowRing(boolean is) {
		GlobalVar.isTipRun = GlobalVar.isTipRun ? true : is;
	}
}
