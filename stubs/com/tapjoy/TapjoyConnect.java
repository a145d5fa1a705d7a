package com.tapjoy;

import android.content.Context;

/** Stand-in for the Tapjoy SDK, which no registry serves: connects to nothing. */
public class TapjoyConnect {

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
	}
}
