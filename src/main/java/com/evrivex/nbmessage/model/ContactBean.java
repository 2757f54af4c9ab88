/*
 * Holds one contact's profile as a serializable bean of plain strings: mobile, nickname, head
 * image, name, chat sign, company and an update date. It is filled in one of three ways: from a
 * LoginBean, from three display values, or through the no-arg constructor and setters. The last is
 * how fastjson fills it from a user-info reply in NetworkLayerTest.
 */
package com.evrivex.nbmessage.model;

import com.dorremex.easysourcesdk.model.LoginBean;

import java.io.Serializable;

/**
 * 联系人信息
 */
public class ContactBean implements Serializable {
    private String mobile;
    private String nickName;
    private String headImage;
    private String userName;
    private String userChatSign;
    private String userCompany;
    private String updateDate;

    public ContactBean() {
    }

    /**
     * Copies six fields from the user, so user must not be null, and updateDate stays null. The
     * phone becomes mobile and the name becomes userName.
     */
    public ContactBean(LoginBean user) {
        this.mobile = user.getPhone();
        this.nickName = user.getNickName();
        this.headImage = user.getHeadImage();
        this.userName = user.getName();
        this.userChatSign = user.getChatSign();
        this.userCompany = user.getCompany();
    }

    /**
     * The parameter order is mobile, headImage, nickName, which differs from the field order.
     * Every other field stays null.
     */
    public ContactBean(String mobile, String headImage, String nickName) {
        this.mobile = mobile;
        this.headImage = headImage;
        this.nickName = nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserChatSign() {
        return userChatSign;
    }

    public void setUserChatSign(String userChatSign) {
        this.userChatSign = userChatSign;
    }

    public String getUserCompany() {
        return userCompany;
    }

    public void setUserCompany(String userCompany) {
        this.userCompany = userCompany;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
}
