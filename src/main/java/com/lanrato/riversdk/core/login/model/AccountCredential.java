/*
 * Holds a user name and a session token as one login credential; both can be set through the
 * two-argument constructor or later through the setters, and either may stay null.
 */
package com.lanrato.riversdk.core.login.model;

/**
 * 用户凭证
 */
public class AccountCredential {
	private String userName;
	private String token;

	public AccountCredential() {
	}

	public String getToken() {
		return token;
	}

	public String getUserName() {
		return userName;
	}

	public AccountCredential(String userName, String token) {
		this.userName = userName;
		this.token = token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
