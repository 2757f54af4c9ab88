/*
 * Defines the integer command codes carried in a message header and keeps the set of codes that
 * MessageHeader.isValid accepts. The static block fills the set once with codes from this class
 * and from EmCmdType, and isValid is a plain membership test on it.
 */
package com.evrivex.nbmessage.socket;

import java.util.HashSet;
import java.util.Set;

public class CommandSign {
	/**
	 * Replies to LOGIN, LOGOUT and MESSAGE2S add 0x0100 for success and 0x0101 for fail, e.g.
	 * 0x1010 becomes 0x1110 or 0x1111; for MESSAGE2C and CMD_QUIT the reply drops 0x0100 instead,
	 * e.g. 0x4110 becomes 0x4010.
	 */
	public static final int LOGIN = 0x1010;
	public static final int LOGIN_SUCCESS = 0x1110;
	public static final int LOGIN_FAIL = 0x1111;
	public static final int LOGOUT = 0x1020;
	public static final int LOGOUT_SUCCESS = 0x1120;
	public static final int LOGOUT_FAIL = 0x1121;
	public static final int MESSAGE2S = 0x2010;
	public static final int MESSAGE2S_SUCCESS = 0x2110;
	public static final int MESSAGE2S_FAIL = 0x2111;
	public static final int MESSAGE2C = 0x2120;
	public static final int MESSAGE2C_SUCCESS = 0x2020;
	public static final int MESSAGE2C_FAIL = 0x2021;
	public static final int INSTRUCTION = 0x4100;	//指令上传
	public static final int LOCATION = 0x4020;	//当前位置
	public static final int CMD_QUIT = 0x4110;	//服务器主动关闭连接
	public static final int CMD_QUIT_SUCCESS = 0x4010;
	public static final int CMD_QUIT_FAIL = 0x4011;
	public static final int HEARTBEAT = 0x8010;
	
	/**
	 * Only the fifteen codes added below are valid; LOGIN, LOGOUT, MESSAGE2S, LOCATION and the
	 * replies to MESSAGE2C and CMD_QUIT are left out, so a header carrying any of them fails
	 * isValid.
	 */
	private static Set<Integer> commands = new HashSet<Integer>();
	static
	{
		commands.add(LOGIN_SUCCESS);
		commands.add(LOGIN_FAIL);
		commands.add(LOGOUT_SUCCESS);
		commands.add(LOGOUT_FAIL);
		commands.add(MESSAGE2S_SUCCESS);
		commands.add(MESSAGE2S_FAIL);
		commands.add(MESSAGE2C);
		commands.add(INSTRUCTION);
		commands.add(CMD_QUIT);
		commands.add(HEARTBEAT);
		
		commands.add(EmCmdType.CMD_CALL_REQUEST);
		commands.add(EmCmdType.CMD_HEART_BEAT_REQUEST);
		commands.add(EmCmdType.CMD_JASON_REQUEST);
		commands.add(EmCmdType.CMD_REGISTER_REQUEST);
		commands.add(EmCmdType.CMD_UNREGISTER_REQUEST);
	}
	
	public static boolean isValid(int command){
		return commands.contains(command);
	}
}
