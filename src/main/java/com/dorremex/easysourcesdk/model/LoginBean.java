/*
 * Holds the logged-in user's details as plain strings, each with a getter and setter, on top of
 * BaseBean. No field is checked or converted, every field stays null until its setter runs, and
 * callers must handle null for any of them.
 */
package com.dorremex.easysourcesdk.model;

import com.dorremex.easysourcesdk.model.base.BaseBean;

/**
 * 登录用户信息
 */
public class LoginBean extends BaseBean {
    private String phone;
    private String channel;
    private String appId;
    /**
     * Kept as text rather than a boolean, so callers compare its string value.
     */
    private String successed;
    private String headImage;
    private String nickName;
    private String chatSign;
    private String company;
    private String name;
    private String userId;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSuccessed() {
        return successed;
    }

    public void setSuccessed(String successed) {
        this.successed = successed;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getChatSign() {
        return chatSign;
    }

    public void setChatSign(String chatSign) {
        this.chatSign = chatSign;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
