/*
 * Keeps one process-wide connection in static state: connect stores the host, port and login info
 * and performs a login handshake, and startToReceive starts the receiver and checker threads. A
 * failing checker calls reconnect, which retries on its own thread and waits for it, while logout
 * clears login_stat and interrupts the threads so their loops end.
 */
package com.evrivex.nbmessage.socket;

import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easysourcesdk.global.GlobalVar;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ConnectionManager {
	private static final int MAXRETRYTIMES = 100;	//最大重连次数
	private static final int RETRYINTERVAL = 5 * 1000;	//重连时间间隔
	private static Socket socket;
	private static Thread receiver;
	private static Thread checker;
	private static Thread reconnThread;
	private static String host;
	private static int port;
	private static int id;
	private static String info;

	public static Socket connect(String host, int port, String id, String info){
		ConnectionManager.host = host;
		ConnectionManager.port = port;
		ConnectionManager.id = 0;
		ConnectionManager.info = info;
		return ConnectionManager.connect();
	}

	/**
	 * Threads are created only when their field is null, so repeated calls do nothing until logout
	 * clears the fields.
	 */
	public static void startToReceive(){
		if(receiver==null)
		{
			receiver = new Thread(new MessageReceiverAsyn());
			receiver.start();	
		}
		if(checker==null){
			checker = new Thread(new ConnectionChecker());
			checker.start();
		}

	}

	/**
	 * Any previous socket is closed first, then a LOGIN header is sent whose length is info's byte
	 * count under the default charset, followed by those bytes; e.g. a 3-byte info sends 19 bytes
	 * in all. The socket is returned only if the first reply is LOGIN_SUCCESS, otherwise null.
	 */
	private static Socket connect(){
		Socket socket = null;
		try {
			close();
			ConnectionManager.socket = new Socket(host,port);
			ConnectionManager.socket.setKeepAlive(true);
			InputStream is = ConnectionManager.socket.getInputStream();
			OutputStream os = ConnectionManager.socket.getOutputStream();
			MessageHeader header = new MessageHeader();
			header.setCommand(CommandSign.LOGIN);
			header.setId(id);
			header.setLength(info.getBytes().length);
			os.write(header.encode());
			os.write(info.getBytes());
			os.flush();
			Message message = MessageUtil.getMsg(is);
			if(message.getHeader().getCommand()==CommandSign.LOGIN_SUCCESS){
				GlobalVar.sockect_conn = true;
				GlobalVar.SocketStat = "\u5728\u7ebf";
				socket = ConnectionManager.socket;
			}else{
				if(ConnectionManager.socket != null)
					ConnectionManager.socket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ELog.e("sock-error", e.getMessage());
			ELog.e("sock-error", e.toString());
			ConnectionManager.close();
		}
		return socket;
	}
	public static void close(){
		GlobalVar.sockect_conn = false;
		GlobalVar.SocketStat = "\u79bb\u7ebf";
		if(socket != null){
			try {
				socket.close();
				socket = null;
				Thread.sleep(1000);	//等待资源释放
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static Socket getSocket() {
		return socket;
	}

	/**
	 * Blocks the caller until the retry thread ends; if one already exists it is interrupted so it
	 * retries at once, then joined. Returns login_stat rather than whether a connection was made.
	 */
	public static boolean reconnect() {
		try {
			if(reconnThread == null){
				reconnThread = new Thread(new Runnable() {
					@Override
					public void run() {
						int retrytimes = 1;
						while(retrytimes < MAXRETRYTIMES && GlobalVar.login_stat){
							System.out.println("reconnect for "+retrytimes+" times.");
							try {
								// Waits grow linearly: 5 s before attempt 1, 10 s before attempt
								// 2, up to 495 s before attempt 99.
								if(retrytimes>0)
									Thread.sleep(retrytimes*RETRYINTERVAL);
								socket = connect();
								if(socket != null)	//连接成功
									break;
								retrytimes++;
							} catch (InterruptedException e) {
								e.printStackTrace();
								// An interrupt, e.g. from reconnectNow, resets the count to 0,
								// which skips the next sleep and connects immediately.
								retrytimes = 0;
							}
						}
					}
				});
				reconnThread.start();	
			}else{
				reconnThread.interrupt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			reconnThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		reconnThread = null;
		return GlobalVar.login_stat;
	}
	
	public static void reconnectNow(){
		if(reconnThread!=null)
			reconnThread.interrupt();
	}
	
	public static void logout(){
		GlobalVar.login_stat = false;
		if(receiver != null){
			receiver.interrupt();
			receiver = null;
		}
		if(checker != null){
			checker.interrupt();
			checker = null;
		}
		if(reconnThread != null){
			reconnThread.interrupt();
			reconnThread = null;
		}
	}
}
