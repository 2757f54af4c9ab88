/*
 * Runs a background Android service that turns in-process local broadcasts into work on a pool of
 * ten threads. onCreate builds the pool and the broadcast manager before registering one receiver
 * for seven actions, since the receiver uses both. Each received action reads its extras on the
 * main thread and hands a handler or inline Runnable to the pool. Because up to ten tasks run at
 * once, two requests sent in order may finish in either order. onDestroy unregisters the receiver
 * before shutting the pool down.
 */
package com.evrivex.nbmessage.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easysourcesdk.db.DownloadFileDB;
import com.dorremex.easysourcesdk.global.constant.BroadCmd;
import com.dorremex.easysourcesdk.util.DownloadInfo;
import com.evrivex.nbmessage.db.ChatMsgDB;
import com.evrivex.nbmessage.model.ChatMsgBean;
import com.evrivex.nbmessage.model.CreateChatBean;
import com.evrivex.nbmessage.service.handler.CreateChatHander;
import com.evrivex.nbmessage.service.handler.MsgDataUnreadGetHandler;
import com.evrivex.nbmessage.service.handler.MsgReadHandler;
import com.evrivex.nbmessage.service.handler.MsgSendHandler;
import com.evrivex.nbmessage.service.handler.SocketConnectHandler;
import com.evrivex.nbmessage.util.filemanager.FileManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SystemService extends Service {

	private String TAG = "SystemService";

	// 线程池
	private ExecutorService pool;

	// 本地广播
	private LocalBroadcastManager lbm;
	
	/**
	 * Kept as a field so that onDestroy can unregister this same instance.
	 */
	private BroadcastReceiver mReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		ELog.e(">>>Service bind");
		// Binding returns null, so clients cannot bind; they reach the service only by sending the
		// broadcasts registered below.
		return null;
	}

	@Override
	public void onCreate() {
		ELog.e(">>>Service create");

		super.onCreate();
		// Fixed size: an eleventh concurrent task waits in the pool's unbounded queue rather than
		// starting a new thread.
		pool = Executors.newFixedThreadPool(10);
		lbm = LocalBroadcastManager.getInstance(this);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Intents without an action are dropped here.
				if (!StringUtil.isEmpty(action)) {

					if (action.equals(BroadCmd.CONNECT_SCOKET)) { // 连接socket

						pool.execute(new SocketConnectHandler(context));


					} else if (action.equals(BroadCmd.SEND_MSG)) { // 发送消息

						Bundle bundle = intent.getExtras();
						if (bundle != null) {

							// The sender must put a ChatMsgBean under the key msg; any other
							// Serializable type makes this cast throw on the main thread.
							ChatMsgBean bean = (ChatMsgBean)bundle.getSerializable("msg");

							pool.execute(new MsgSendHandler(bean,lbm,context));

						}
					}
					else if (action.equals(BroadCmd.CREATE_CHAT)) { // 创建聊天

						Bundle bundle = intent.getExtras();
						if(bundle != null){

							CreateChatBean bean = (CreateChatBean) bundle.getSerializable("chatbean");

							pool.execute(new CreateChatHander(bean, context,lbm));

						}
					}
					else if (action.equals(BroadCmd.MSG_READ)) { // 消息读

						String  chatId = intent.getStringExtra("chatId");
						pool.execute(new MsgReadHandler(SystemService.this,chatId));
					}
					else if (intent.getAction().equals(BroadCmd.MSGDATA_UNREAD_GET)) {

						// 获取未读消息
						String chatId = intent.getStringExtra("chatId");
						// Missing pos or count extras default to 0.
						int pos = intent.getIntExtra("pos",0);
						int count = intent.getIntExtra("count",0);
						pool.execute(new MsgDataUnreadGetHandler(SystemService.this, lbm,chatId, pos, count));
						
					}
					else if(intent.getAction().equals(BroadCmd.CHECK_DOWNLOAD_STATUS)){
						pool.execute(new Runnable() {

							@Override
							public void run() {

								// All three steps share one try, so an exception in an earlier
								// step skips the later ones and is only printed.
								try{
									//清除临时文件
									FileManager.singleton().deleteTemp();

									//检测数据库与文件是否一致
									FileManager.singleton().checkDbAndFile();

									// 将下载列表中的文件标记为下载失败
									DownloadFileDB df = new DownloadFileDB();
									List<DownloadInfo> tempList = df.getDownloadList();
									for(DownloadInfo info : tempList) {
										df.downloadFail(info.getTag());
									}
									ELog.e("CHECK_DOWNLOAD_STATUS");

								}catch (Exception ex){
									ex.printStackTrace();
								}
							}
						});
					}
					else if(intent.getAction().equals(BroadCmd.UPDATE_CHAT_DOWNLOAD_STATUS)){
						
						// Extras are read here on the receiver thread and copied into final locals
						// that the Runnable can capture. The intent must carry extras, because a
						// null from getExtras() throws before any try. A missing _M_id or status
						// reads as 0.
						final String chatId = intent.getExtras().getString("chatId","");
						final int _M_id = intent.getExtras().getInt("_M_id");
						final int status = intent.getExtras().getInt("status");
						
						pool.execute(new Runnable() {
							
							@Override
							public void run() {
								
								try{
									ChatMsgDB msgDB = new ChatMsgDB();
									msgDB.updateVideoStatus(chatId,_M_id,status);
									ELog.e("system ","UPDATE_CHAT_DOWNLOAD_STATUS");
									ELog.e("system chatId",chatId);
									ELog.e("system _M_id",_M_id);
									ELog.e("system status",status);
								}
								catch (Exception ex){
									ex.printStackTrace();
								}
							}
						});
					}
				}
			}
		};

		// One filter per action, all on the same receiver, so every action reaches the single
		// onReceive above.
		lbm.registerReceiver(mReceiver, new IntentFilter(BroadCmd.CONNECT_SCOKET));
		lbm.registerReceiver(mReceiver, new IntentFilter(BroadCmd.SEND_MSG));
		lbm.registerReceiver(mReceiver, new IntentFilter(BroadCmd.CREATE_CHAT));
		lbm.registerReceiver(mReceiver, new IntentFilter(BroadCmd.MSG_READ));
		lbm.registerReceiver(mReceiver, new IntentFilter(BroadCmd.MSGDATA_UNREAD_GET));
		lbm.registerReceiver(mReceiver, new IntentFilter(BroadCmd.CHECK_DOWNLOAD_STATUS));
		lbm.registerReceiver(mReceiver, new IntentFilter(BroadCmd.UPDATE_CHAT_DOWNLOAD_STATUS));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		ELog.e(">>>Service destroy");
		// Unregistering first stops new tasks from reaching the pool after shutdown, where execute
		// would throw RejectedExecutionException; one unregister call removes all seven filters.
		lbm.unregisterReceiver(mReceiver);
		// The pool is made in onCreate, so each service instance releases its own threads.
		pool.shutdown();
		super.onDestroy();
	}
}
