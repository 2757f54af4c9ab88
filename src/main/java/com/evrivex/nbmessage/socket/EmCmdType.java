/*
 * Holds five more command codes, 0x64 to 0x68, each of which CommandSign adds to its valid set.
 */
package com.evrivex.nbmessage.socket;

public interface EmCmdType {

	/**
	 * 心跳包
	 */
	int CMD_HEART_BEAT_REQUEST = 0x66;
	
	/**
	 * 通话
	 */
	int CMD_CALL_REQUEST = 0x68;
	
	/**
	 * 注册
	 */
	int CMD_REGISTER_REQUEST = 0x64;
	
	/**
	 * 注销
	 */
	int CMD_UNREGISTER_REQUEST = 0x65;
	
	/**
	 * JASON请求
	 */
	int CMD_JASON_REQUEST = 0x67;
}
