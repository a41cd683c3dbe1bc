/*
 * Title, link, thumbnail URL and description for a shared feed post, read once from JSON. There
 * are no setters, so the values are fixed after construction.
 */
package com.lanrato.riversdk.core.facebook.social.model;

import org.json.JSONObject;

// sharefeed信息model
public class ShareFeed {
	// sharefeed title
	private String title;
	// sharefeed url
	private String link;
	// sharefeed image url
	private String thumb;
	// sharefeed description
	private String description;
	
	/**
	 * Absent keys give empty strings rather than null.
	 */
	public ShareFeed(JSONObject ob) {
		this.title = ob.optString("TITLE");
		this.link = ob.optString("LINK");
		this.thumb = ob.optString("THUMB");
		this.description = ob.optString("DESCRIPTION");
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getLink() {
		return link;
	}
	
	public String getThumb() {
		return thumb;
	}
	
	public String getTitle() {
		return title;
	}
}
