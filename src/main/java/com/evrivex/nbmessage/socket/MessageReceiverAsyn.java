/*
 * Reads framed messages from the shared socket held by ConnectionManager for as long as
 * GlobalVar.login_stat stays true, and calls MessageUtil.getMsg only when bytes are already
 * waiting. For chat messages (MESSAGE2C) it sends a receipt, drops duplicates using the chat
 * database and MessageProcesser's in-progress set, and parses the first EasyLink tag. It then
 * hands the message to a ten-thread pool. A CMD_QUIT command clears the login and connection
 * flags, closes the connection, and on the main thread either opens WarmDialog or, when another
 * app's activity is on top, broadcasts and posts a notification. Exceptions other than
 * interruption call ConnectionManager.reconnect.
 */
package com.evrivex.nbmessage.socket;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easysourcesdk.base.BaseApplication;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.dorremex.easysourcesdk.global.constant.BroadCmd;
import com.evrivex.nbmessage.R;
import com.evrivex.nbmessage.db.ChatListDB;
import com.evrivex.nbmessage.db.ChatMsgDB;
import com.evrivex.nbmessage.ui.warm.WarmDialog;

import java.io.InputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 消息解析服务
 */
public class MessageReceiverAsyn implements Runnable {
	private static final String TAG = "MessageReceiverAsyn";
	private Context context;      // 上下文

	private ChatMsgDB chatMsgDB;
	private ChatListDB chatListDB;

	/**
	 * MessageProcesser tasks run on this pool, so a slow handler never holds up the socket loop.
	 */
	private ExecutorService executor;
	/**
	 * Bound to the main looper; the CMD_QUIT branch uses it to move the dialog or broadcast off
	 * the reader thread.
	 */
	private Handler handler;
	private LocalBroadcastManager lbm;


	/**
	 * 消息内容匹配模式
	 */
	private Pattern pattern;

	/**
	 * 构造函数
	 */
	public MessageReceiverAsyn() {
		this.context = BaseApplication.getAppContext().get();
		this.chatMsgDB = new ChatMsgDB();
		this.chatListDB = new ChatListDB();

		this.executor = Executors.newFixedThreadPool(10);
		this.handler = new Handler(Looper.getMainLooper());
		this.lbm = LocalBroadcastManager.getInstance(context);

		// Groups 1–3 are Type, Value and Title. Value uses a greedy [\s\S]+, so it may contain
		// quotes and newlines; for example, <EasyLink Type="Text" Value="hi" Title="t"/> yields
		// Text, hi and t.
		this.pattern = Pattern.compile("<EasyLink\\s+Type\\s*=\\s*\"([^\"]+)\"\\s+" +        // type
				"Value\\s*=\\s*\"([\\s\\S]+)\"\\s+Title\\s*=\\s*\"([^\"]+)\"\\s*/>");                // value, title
	}

	/**
	 * 下线消息
	 */
	private void msgLogOut(Context context) {
		Intent pushOut = new Intent(context, WarmDialog.class);
		pushOut.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 and FLAG_UPDATE_CURRENT, a repeat of this notification reuses the
		// same pending intent rather than creating a new one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, pushOut,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder = new Notification.Builder(context);
		Notification notification = builder.setSmallIcon(R.mipmap.ic_launcher)
				.setTicker("涌企客:登出警告")//通知首次出现在通知栏，带上升动画效果的
				.setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
				.setContentTitle("涌企客:登出警告")//设置通知的标题
				.setContentText("已从其他移动端登录,请重新登录") //通知内容
				.setContentIntent(contentIntent).build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL; //自动消除
		// ringTip uses the same id 0xe9, so this notification and the alert replace each other.
		GlobalVar.notifyManager.notify(0xe9, notification);
	}


	private void ringTip(){
		Notification nt= new Notification();
		// The first value is the delay before vibration starts, and the rest alternate on and off:
		// 0 ms wait, then four 100 ms pulses with 100 ms gaps.
		long[] vibrates = {0, 100, 100, 100, 100,100,100, 100};
		nt.vibrate=vibrates;
		nt.defaults = Notification.DEFAULT_SOUND;
		GlobalVar.notifyManager.notify(0xe9,nt);
	}

	/**
	 * 应用程序运行在前台还是后台 true：后台 false：前台
	 */
	public boolean isApplicationBroughtToBackground() {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested; an empty list counts as foreground and returns false.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void run() {
		// Polls until login_stat is cleared, which the CMD_QUIT branch does.
		while (GlobalVar.login_stat) {
			// While disconnected, each pass calls reconnect without sleeping here.
			if (GlobalVar.sockect_conn) {
				try {

					Socket socket = ConnectionManager.getSocket();
					if (socket != null) {
						InputStream is = socket.getInputStream();
						// Checking available() first keeps read from blocking, so login_stat is
						// checked again at least every 500 ms when the stream is idle.
						if (is != null && is.available() > 0) {
							Message message = MessageUtil.getMsg(is);

							// Content is null when the header length is zero.
							if (message.getContent()!=null){
								String content = new String(message.getContent(), MessageUtil.DEFAULT_ENCODE);
								ELog.e("=========================>",content);
							}

							// Commands other than these two are read and discarded.
							if (message.getHeader().getCommand() == CommandSign.MESSAGE2C) {
								// 在异步线程中处理消息
								this.processMessage(message);
							}else if(message.getHeader().getCommand() == CommandSign.CMD_QUIT){
								// Clearing login_stat before the teardown makes this the loop's
								// last pass.
								GlobalVar.login_stat = false;
								// The loop ends with login_stat, so the alert sounds now.
								ringTip();
								ConnectionManager.logout();
								GlobalVar.notifyManager.cancelAll();
								GlobalVar.sockect_conn = false;
								ConnectionManager.close();
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (!isApplicationBroughtToBackground()) {
											Intent pushOut = new Intent(context, WarmDialog.class);
											pushOut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(pushOut);
										}else{
											lbm.sendBroadcastSync(new Intent(BroadCmd.LOGOUT_RSLT_GLOBAL_DIALOG));
											msgLogOut(context);
										}
									}
								});
								ELog.e(TAG, "被踢下线");
							}
						}else {
							// Sounds once when the stream goes idle, then clears the flag, so
							// there is no second alert until something sets isTipRun back to true.
							if(GlobalVar.isTipRun){
								ringTip();	/*声音提醒*/
							}
							GlobalVar.isTipRun = false;
							Thread.sleep(500);
						}
					}else {
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					ELog.e(TAG, e.getMessage());
				}catch (Exception e) {
					ConnectionManager.reconnect();
				}
			}else{
				ConnectionManager.reconnect();
			}
		}
	}

	/**
	 * 消息处理
	 *
	 * @param message 消息
	 */
	private void processMessage(Message message) {
		if (message != null) {
			try {

				String content = new String(message.getContent(), MessageUtil.DEFAULT_ENCODE);
				ELog.e(TAG,content);

				JSONObject jsonObj = new JSONObject(content);

				// The receipt is sent before the duplicate check, so repeated deliveries are still
				// acknowledged. Messages without a msgId skip deduplication entirely.
				if (jsonObj.has("msgId")) {
					String msgId = jsonObj.getString("msgId");
					if (!StringUtil.isEmpty(msgId)) {
						// 消息回执
						MessageUtil.messageReceipt(msgId);
						if (chatMsgDB.exist(msgId) || MessageProcesser.isToProcess(msgId)) {
							return;
						} else {
							MessageProcesser.toProcess(msgId);
						}
					}
				}
				// The literal matches the JSON-escaped text \"NewVersion\" with empty Value and
				// Title as it appears in the raw content, and such messages are skipped.
				if (!content.contains("<EasyLink Type=\\\"NewVersion\\\" Value=\\\"\\\" Title=\\\"\\\" \\/>")){
					// A missing msgBody throws JSONException, which is caught below. find() takes
					// only the first tag in the body.
					Matcher mc = pattern.matcher(jsonObj.getString("msgBody"));
					if (mc.find()) {
						jsonObj.put("Type", mc.group(1));
						jsonObj.put("Value", mc.group(2));
						jsonObj.put("Title", mc.group(3));
						// 执行消息处理器
						executor.execute(new MessageProcesser(jsonObj));
					}
				}
			} catch (Exception e) {
				// Malformed JSON or encoding errors are logged and the message is dropped.
				ELog.e(TAG, e.getLocalizedMessage());
			}
		}
	}

}
