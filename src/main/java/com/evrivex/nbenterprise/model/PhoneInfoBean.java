/*
 * An immutable value holding a phone number, channel and platform, all set once in the constructor
 * and exposed only by getters.
 */
package com.evrivex.nbenterprise.model;

/**
 * 手机绑定信息, 交给网页
 */
public class PhoneInfoBean {
    private String phone;
    private String channel;
    private String platform;

    public PhoneInfoBean(String phone, String channel, String platform) {
        this.phone = phone;
        this.channel = channel;
        this.platform = platform;
    }

    public String getPhone() {
        return phone;
    }

    public String getChannel() {
        return channel;
    }

    public String getPlatform() {
        return platform;
    }
}
