package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK's AppEventsLogger, which no registry serves: logs no event. */
public class AppEventsLogger {

	/**
	 * applicationId is ignored; the SDK reports the activation under it.
	 */
	public static void activateApp(Context context, String applicationId) {
	}
}
