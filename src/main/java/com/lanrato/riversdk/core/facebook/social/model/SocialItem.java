/*
 * One entry shown by SocialItemAdapter. Icon and text are resource names that the adapter
 * resolves, tag identifies the entry, and the checked and redPoint flags choose its highlight and
 * badge.
 */
package com.lanrato.riversdk.core.facebook.social.model;

public class SocialItem {
	
	// 图标名称
	private String icon;
	
	// 按钮文字名称
	private String text;
	
	// 标记
	private String tag;
	
	// 红点标签
	private boolean redPoint;
	
	// 是否选中
	private boolean checked;
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setRedPoint(boolean redPoint) {
		this.redPoint = redPoint;
	}
	
	public String getText() {
		return text;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public String getTag() {
		return tag;
	}
	
	public boolean isRedPoint() {
		return redPoint;
	}
	
	/**
	 * Leaves all strings null and both flags false until the setters run.
	 */
	public SocialItem() {
		
	}
	
	/**
	 * Starts unchecked and without a red dot.
	 */
	public SocialItem(String tag, String icon, String text) {
		super();
		this.tag = tag;
		this.icon = icon;
		this.text = text;
		this.checked = false;
		this.redPoint = false;
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
