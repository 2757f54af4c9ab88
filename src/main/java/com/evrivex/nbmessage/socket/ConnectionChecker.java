/*
 * Runs as the checker thread, sending a heartbeat every 30 seconds while connected and calling
 * ConnectionManager.reconnect after three failures in a row; it stops when reconnect returns false
 * or the connect flag is cleared.
 */
package com.evrivex.nbmessage.socket;

import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easysourcesdk.global.GlobalVar;

public class ConnectionChecker implements Runnable {
	private static final int interval = 30000;	//心跳包发送间隔
	private int errorTimes;
	
	@Override
	public void run() {
		while(GlobalVar.isScoketCanConnect){
			try {
				Thread.sleep(interval);
				if(GlobalVar.sockect_conn){
					MessageUtil.heartbeat();
					GlobalVar.SocketStat = "\u5728\u7ebf";
					errorTimes = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				GlobalVar.SocketStat = "\u79bb\u7ebf";
				// errorTimes is reset only by a successful heartbeat, so the third consecutive
				// failure triggers a blocking reconnect.
				if(++errorTimes < 3){	//发送失败不足3次
					continue;
				}
				if(!ConnectionManager.reconnect()){
					break;
				}
			}
			ELog.e(GlobalVar.SocketStat);
		}
	}
	
}
