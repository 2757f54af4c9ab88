/*
 * Holds a person's profile for contact lists: name, phone, avatar, ids, pinyin sort keys and three
 * integer flags, each reachable only through its getter and setter. No constructor is declared, so
 * a new instance has all strings null and all flags 0.
 */
package com.evrivex.nbmessage.model;

import java.io.Serializable;

/**
 * 类名称：MemberBean
 * 类描述：用户实体
 */
public class MemberBean implements Serializable {

	private String name;
	private String phone;
	private String role;
	private String imgUrl;
	private String unionid;
	private String comment;
	private String cID;
	private String cIDImg;
	private String PinYinName;

	
	
	public int getIsShare() {
		return isShare;
	}

	/**
	 * Gives the int flag as a boolean: only the value 1 counts as true, so 0, 2 or -1 all return
	 * false. getIsShare returns the raw number.
	 */
	public  boolean isShare() {
		return isShare == 1;
	}
	
	public void setIsShare(int isShare) {
		this.isShare = isShare;
	}

	private String sortLetters; // 显示数据拼音的首字母
	private String twoSortLetters;
	private String userId;

	private int isFriend; // 判断是否已经是好友
	private int isShare;//分享判断 
	private int isUseApp;

	public String getPinYinName() {
		return PinYinName;
	}

	/**
	 * Assigns the field PinYinName, whose capital P keeps it apart from the lowercase parameter;
	 * if both were spelled the same, the assignment would need this.
	 */
	public void setPinYinName(String pinYinName) {
		PinYinName = pinYinName;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getTwoSortLetters() {
		return twoSortLetters;
	}

	public void setTwoSortLetters(String twoSortLetters) {
		this.twoSortLetters = twoSortLetters;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * isFriend and isUseApp have only int accessors, unlike isShare, so callers compare the raw
	 * number themselves.
	 */
	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}



	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getcID() {
		return cID;
	}

	public void setcID(String cID) {
		this.cID = cID;
	}

	public String getcIDImg() {
		return cIDImg;
	}

	public void setcIDImg(String cIDImg) {
		this.cIDImg = cIDImg;
	}


	public int getIsUseApp() {
		return isUseApp;
	}

	public void setIsUseApp(int isUseApp) {
		this.isUseApp = isUseApp;
	}
}
