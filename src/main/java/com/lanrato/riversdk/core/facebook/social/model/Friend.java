/*
 * Holds one friend's token, name, picture, Facebook id and invite state, with toString printing
 * all five.
 */
package com.lanrato.riversdk.core.facebook.social.model;

// facebook好友信息model
public class Friend {
	/**
	 * Values for state. A new Friend has state 0 until setState runs, and 0 matches none of these.
	 */
	public static final int STATE_INVITABLE = 1;
	public static final int STATE_INVITED = 2;
	public static final int STATE_ACCEPTED = 3;
	public static final int STATE_JOINED = 4;
	
	/**
	 * token
	 */
	private String token;
	// 名字
	private String name;
	// 头像
	private String picture;
	// facebook id
	private String fbId;
	// 邀请状态
	private int state;
	
	public String getFbId() {
		return fbId;
	}
	public String getName() {
		return name;
	}
	public String getPicture() {
		return picture;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	
	public String getToken() {
		return token;
	}
	
	@Override
	public String toString() {
		return "Friend{" +
				"token='" + token + '\'' +
				", name='" + name + '\'' +
				", picture='" + picture + '\'' +
				", fbId='" + fbId + '\'' +
				", state=" + state +
				'}';
	}
	
	public void setFbId(String fbId) {
		this.fbId = fbId;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPicture(String picture) {
		this.picture = picture;
	}
	
	public int getState() {
		return state;
	}
	
	/**
	 * Accepts any int; nothing checks that it is one of the STATE_ constants.
	 */
	public void setState(int state) {
		this.state = state;
	}
}
