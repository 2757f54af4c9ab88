/*
 * Holds one row of the conversation list as a plain serializable record: a database key, display
 * fields such as name, avatar and last message, and several string flags. Every field is public
 * and also has a getter and setter, so callers can read or write either way with the same effect.
 * No method checks or converts a value. Because the class is Serializable, instances can be put
 * into a Bundle or Intent, and toString gives a one-line dump for logging.
 */
package com.evrivex.nbmessage.model;

import java.io.Serializable;

/**
 * 类名称：ChatListBean
 * 类描述：会话列表实体
 */
public class ChatListBean implements Serializable {

    /**
     * Fixed version for Java serialization; changing it makes instances serialized under the old
     * value fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    // 数据库主键
    public int _C_id;

    // 头像
    public String img;

    // 会话ID
    public String chatId;

    // 会话名称
    public String chatName;

    // 接收人ID
    public String assisToId;

    // 会话类型
    public String chatType;

    // 时间
    public String ceateTime;

    /**
     * Starts at 0 and is set by no constructor, only by setUnreadCount or direct assignment.
     */
    public int unreadCount;

    public String userId;

    public String  lastContent;

    public String prefix;

    public String isDisturb;

    public String save;

    public String disturb;

    public String managerId;

    /**
     * Leaves every field at its default: the strings it assigns are already null, and _C_id and
     * unreadCount stay 0.
     */
    public ChatListBean() {
        chatId = null;
        chatId = null;
        img = null;
        chatName = null;
        assisToId = null;
        chatType = null;
        ceateTime = null;
    }

    /**
     * Fills the key, avatar, ids, name, type and time; lastContent, userId, unreadCount and the
     * flag strings keep their defaults.
     */
    public ChatListBean(int _id , String _img , String _chatId , String _chatName, String _assisToId, String _chatType, String _createTime) {
        _C_id = _id;
        img = _img;
        chatId = _chatId;
        chatName = _chatName;
        assisToId = _assisToId;
        chatType = _chatType;
        ceateTime = _createTime;
    }


    /**
     * Same as the seven-argument constructor except that it also sets lastContent.
     */
    public ChatListBean(int _id, String _img, String _chatId, String _chatName, String _assisToId, String _chatType, String _createTime,String _lastContent) {
        _C_id = _id;
        img = _img;
        chatId = _chatId;
        chatName = _chatName;
        assisToId = _assisToId;
        chatType = _chatType;
        ceateTime = _createTime;
        lastContent = _lastContent;
    }

    public int get_C_id() {
        return _C_id;
    }

    public void set_C_id(int _C_id) {
        this._C_id = _C_id;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getAssisToId() {
        return assisToId;
    }

    public void setAssisToId(String assisToId) {
        this.assisToId = assisToId;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getCeateTime() {
        return ceateTime;
    }

    public void setCeateTime(String ceateTime) {
        this.ceateTime = ceateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLastContent() {
        return lastContent;
    }

    public void setLastContent(String lastContent) {
        this.lastContent = lastContent;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getIsDisturb() {
        return isDisturb;
    }

    public void setIsDisturb(String isDisturb) {
        this.isDisturb = isDisturb;
    }

    public String getSave() {
        return save;
    }

    public void setSave(String save) {
        this.save = save;
    }

    public String getDisturb() {
        return disturb;
    }

    public void setDisturb(String disturb) {
        this.disturb = disturb;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    /**
     * Covers ten fields; prefix, isDisturb, save, disturb and managerId do not appear, so log
     * output shows nothing of them. Null strings print as the word null inside quotes, e.g.
     * img='null'.
     */
    @Override
    public String toString() {
        return "ChatListBean{" +
                "_C_id=" + _C_id +
                ", unreadCount=" + unreadCount +
                ", img='" + img + '\'' +
                ", chatId='" + chatId + '\'' +
                ", chatName='" + chatName + '\'' +
                ", assisToId='" + assisToId + '\'' +
                ", chatType='" + chatType + '\'' +
                ", ceateTime='" + ceateTime + '\'' +
                ", userId='" + userId + '\'' +
                ", lastContent='" + lastContent + '\'' +
                '}';
    }
}
