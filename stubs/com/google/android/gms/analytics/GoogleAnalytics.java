package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for Google Play services analytics, which no registry serves: hands out trackers that send nowhere. */
public class GoogleAnalytics {

	public static GoogleAnalytics getInstance(Context context) {
		// Returns a new object per call, where the library returns a singleton.
		return new GoogleAnalytics();
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}

	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
