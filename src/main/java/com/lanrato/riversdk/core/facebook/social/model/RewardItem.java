/*
 * A reward entry read from a JSON object, with an id, a name, a target count, a state and display
 * text. Only the state can change after parsing, through setRewardState, and its values are listed
 * in RewardState.
 */
package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

/**
 * 奖励信息
 */
public class RewardItem {
	
	// id
	private int id;
	// 名称
	private String name;
	// 标有邀请次数的奖励
	private int targetCount;
	// 奖励状态
	private int rewardState;
	// 奖励文字
	private String rewardText;
	
	/**
	 * Values for rewardState, from locked (0) to claimable (1) to claimed (2).
	 */
	public final class RewardState{
		// 未达到领取的条件
		public static final int STATE_LOCKED = 0;
		// 达到了领取的条件
		public static final int STATE_CLAIMABLE = 1;
		// 奖励已经被领取
		public static final int STATE_CLAIMED = 2;
	}
	
	
	/**
	 * optInt and optString do not throw on absent keys. A missing ID, TARGET or REWARD_STATE reads
	 * as 0, so a missing state counts as STATE_LOCKED. Missing text keys read as empty strings.
	 */
	public RewardItem(JSONObject aOb) {
		this.id = aOb.optInt("ID");
		this.name = aOb.optString("NAME");
		this.targetCount = aOb.optInt("TARGET");
		this.rewardState = aOb.optInt("REWARD_STATE");
		this.rewardText = aOb.optString("REWARD_STATE_DISPLAY");
	}
	
	public void setRewardState(int rewardState) {
		this.rewardState = rewardState;
	}
	
	public String getName() {
		return name;
	}
	
	public int getRewardState() {
		return rewardState;
	}
	
	public String getRewardText() {
		return rewardText;
	}
	
	public int getTargetCount() {
		return targetCount;
	}
	
	@Override
	public String toString() {
		return "RewardItem{" +
				"id=" + id +
				", name='" + name + '\'' +
				", targetCount=" + targetCount +
				", rewardState=" + rewardState +
				", rewardText='" + rewardText + '\'' +
				'}';
	}
	
	public int getId() {
		return id;
	}
}
