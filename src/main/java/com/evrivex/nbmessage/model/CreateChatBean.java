/*
 * Describes a request to create a conversation, built through two static factories that each set a
 * different group of fields and mark the kind in type.
 */
package com.evrivex.nbmessage.model;

import java.io.Serializable;

public class CreateChatBean implements Serializable{
	private String fromId;

	private String toId;
	
	private String numberIds;
	
	private String chatName;
	
	private int type;
	
	private int isOriginal;
	
	/**
	 * Sets only fromId, toId, type 0 and isOriginal 1; numberIds and chatName stay null.
	 */
	public static CreateChatBean createChat(String fromid,String toid){
		CreateChatBean bean = new CreateChatBean();
		bean.setFromId(fromid);
		bean.setToId(toid);
		bean.setType(0);
		bean.setIsOriginal(1);
		return bean;
	}
	
	/**
	 * Sets fromId, numberIds and chatName with type 1 and isOriginal 1; toId stays null, so
	 * readers can tell the two kinds apart by type alone.
	 */
	public static CreateChatBean createGroupChat(String fromid,String numberIds,String chatName){
		CreateChatBean bean = new CreateChatBean();
		bean.setFromId(fromid);
		bean.setNumberIds(numberIds);
		bean.setChatName(chatName);
		bean.setType(1);
		bean.setIsOriginal(1);
		return bean;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNumberIds() {
		return numberIds;
	}

	public void setNumberIds(String numberIds) {
		this.numberIds = numberIds;
	}

	public String getChatName() {
		return chatName;
	}

	public void setChatName(String chatName) {
		this.chatName = chatName;
	}

	public int getIsOriginal() {
		return isOriginal;
	}

	public void setIsOriginal(int isOriginal) {
		this.isOriginal = isOriginal;
	}
	
}
