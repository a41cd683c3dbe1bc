/*
 * Settings for the invite and share screens, parsed from one JSON object. They cover the fan page,
 * the invite and notice titles and messages, the total of accepted invites, and one flag each
 * saying whether the Facebook and LINE share buttons are shown. Only the accepted total and the
 * two flags have setters, so the texts stay as parsed.
 */
package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

/**
 * 接受或分享的内容信息
 *
 */
public class ShareContent {
	
	// 控制分享按钮是否显示的状态
	public static final int STATUS_OFF = 1;
	/**
	 * A status flag read from JSON is 0 when its key is absent, and 0 equals neither STATUS_OFF
	 * nor STATUS_ON.
	 */
	public static final int STATUS_ON = 2;
	
	// FAN PAGE
	private String fansPage;
	// invite title
	private String inviteTitle;
	// fb,line的invite message
	private String inviteMessage;
	// notice title
	private String noticeTitle;
	// 邀请和接受的通知信息
	private String noticeMessage;
	// 接受邀请的总数
	private int acceptNum;
	// 控制fb分享按钮是否显示
	private int facebookShareStatus;
	// 控制line分享按钮是否显示
	private  int lineShareStatus;

	/**
	 * Absent string keys become empty strings and absent numbers become 0, so a partial object
	 * still parses.
	 */
	public ShareContent(JSONObject aOb) {
		this.fansPage = aOb.optString("FANS_PAGE");
		this.inviteTitle = aOb.optString("INVITE_TITLE");
		this.inviteMessage = aOb.optString("INVITE_MESSAGE");
		this.noticeTitle = aOb.optString("NOTICE_TITLE");
		this.noticeMessage = aOb.optString("NOTICE_MESSAGE");
		this.acceptNum = aOb.optInt("ACCEPT_TOTAL");
		this.facebookShareStatus = aOb.optInt("FACEBOOK_SHARE_STATUS");
		this.lineShareStatus = aOb.optInt("LINE_SHARE_STATUS");
	}
	
	
	public int getAcceptNum() {
		return acceptNum;
	}
	
	public String getFansPage() {
		return fansPage;
	}
	
	public int getFacebookShareStatus() {
		return facebookShareStatus;
	}
	
	public String getInviteMessage() {
		return inviteMessage;
	}
	
	public String getInviteTitle() {
		return inviteTitle;
	}
	
	public int getLineShareStatus() {
		return lineShareStatus;
	}
	
	public String getNoticeMessage() {
		return noticeMessage;
	}
	
	public String getNoticeTitle() {
		return noticeTitle;
	}
	
	/**
	 * Leaves out both share status flags.
	 */
	@Override
	public String toString() {
		return "ShareContent [fansPage=" + fansPage + ", inviteTitle="
				+ inviteTitle + ", inviteMessage=" + inviteMessage
				+ ", noticeTitle=" + noticeTitle + ", noticeMessage="
				+ noticeMessage + ", acceptNum=" + acceptNum + "]";
	}
	
	public void setAcceptNum(int acceptNum) {
		this.acceptNum = acceptNum;
	}
	
	public void setFacebookShareStatus(int facebookShareStatus) {
		this.facebookShareStatus = facebookShareStatus;
	}
	
	public void setLineShareStatus(int lineShareStatus) {
		this.lineShareStatus = lineShareStatus;
	}
}
