/*
 * One entry of reward history parsed from a JSON object. It holds a date, a name, the state and
 * type as display strings from the source, and the reward type as a number beside its display
 * label. Every field can be replaced after parsing.
 */
package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

/**
 * 奖励记录
 */
public class RewardRecordItem {
	// 日期
	private String date;
	// 奖励名称
	private String name;
	// 奖励类型
	private String rewardTypeDisplay;
	// 奖励当前状态
	private String stateDisplay;
	// 奖励类型
	private int rewardType;
	
	/**
	 * Absent keys give empty strings and a reward type of 0 instead of throwing. The date stays
	 * the text the source sent; it is not parsed.
	 */
	public RewardRecordItem(JSONObject aOb) {
		this.date = aOb.optString("DATE");
		this.name = aOb.optString("NAME");
		this.rewardTypeDisplay = aOb.optString("REWARD_TYPE_DISPLAY");
		this.stateDisplay = aOb.optString("STATE_DISPLAY");
		this.rewardType = aOb.optInt("REWARD_TYPE");
	}
	
	public String getDate() {
		return date;
	}
	
	public String getName() {
		return name;
	}
	
	public void setRewardTypeDisplay(String rewardTypeDisplay) {
		this.rewardTypeDisplay = rewardTypeDisplay;
	}
	
	public String getRewardTypeDisplay() {
		return rewardTypeDisplay;
	}
	
	public String getStateDisplay() {
		return stateDisplay;
	}
	
	/**
	 * Lists all five fields, including both the numeric reward type and its display label.
	 */
	@Override
	public String toString() {
		return "RewardRecordItem{" +
				"date='" + date + '\'' +
				", name='" + name + '\'' +
				", rewardTypeDisplay='" + rewardTypeDisplay + '\'' +
				", stateDisplay='" + stateDisplay + '\'' +
				", rewardType=" + rewardType +
				'}';
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getRewardType() {
		return rewardType;
	}
	
	public void setStateDisplay(String stateDisplay) {
		this.stateDisplay = stateDisplay;
	}
	
	public void setRewardType(int rewardType) {
		this.rewardType = rewardType;
	}
}
