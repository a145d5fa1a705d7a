package com.google.android.gms.analytics;

import java.util.Map;

/** Stand-in for Google Play services analytics' Tracker: keeps the screen name, sends no hit anywhere. */
public class Tracker {
	private String screenName;

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
	}
}
