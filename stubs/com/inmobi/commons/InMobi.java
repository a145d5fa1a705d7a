package com.inmobi.commons;

import android.app.Activity;

/** Stand-in for the InMobi ad SDK, which no registry serves: initializes nothing. */
public class InMobi {

	public static void initialize(Activity activity, String propertyId) {
	}
}
