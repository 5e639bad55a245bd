/*
 * Serializable set of page titles read once from a properties map, where each key has the same
 * name as its field, such as "profile" or "mygame". A missing key leaves that title null, and
 * callers get the value as is from its getter. No setters exist, so the titles keep their
 * constructed values.
 */
package com.galratix.asdk.core;

import java.io.Serializable;
import java.util.Map;

public final class WebViewTitleConfig implements Serializable {
	private static final long serialVersionUID = 2494071796840751598L;

	private String profile;

	private String setting;

	private String invite;

	private String inquiry;
	
	private String support;
	
	private String point;
	
	private String rule;

	private String mygame;

	private String notification;
	
	public WebViewTitleConfig(Map<String, String> properties) {
		profile = properties.get("profile");
		setting = properties.get("setting");
		invite = properties.get("invite");
		inquiry = properties.get("inquiry");
		support = properties.get("support");
		point = properties.get("point");
		rule = properties.get("rule");
		mygame = properties.get("mygame");
		notification = properties.get("notification");
	}

	public String getProfile() {
		return profile;
	}

	public String getSetting() {
		return setting;
	}

	public String getInvite() {
		return invite;
	}

	public String getInquiry() {
		return inquiry;
	}
	
	public String getSupport() {
		return support;
	}

	public String getPoint() {
		return point;
	}
	
	public String getRule() {
		return rule;
	}

	public String getMygame() {
		return mygame;
	}

	public String getNotification() {
		return notification;
	}
}
