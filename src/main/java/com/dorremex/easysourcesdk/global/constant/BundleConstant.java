/*
 * Defines the bundle keys for passing a chat, its participant users and a user nickname flag.
 */
package com.dorremex.easysourcesdk.global.constant;

/**
 * @类描述： bundle常量类
 */
public class BundleConstant {

	/**
	 * 聊天关键字
	 */
	public static final String KEY_CHAT = "chat_bean";

	/**
	 * 参与聊天用户列表
	 */
	public static final String KEY_USER = "chat_user_bean";
	public static final String KEY_USER_HAVE_NICK = "user_have_nick";//user是否有备注，在聊天传输中
 }
