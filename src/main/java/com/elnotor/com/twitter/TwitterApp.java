package com.elnotor.com.twitter;

import android.app.Activity;

public class TwitterApp {
	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	public TwitterApp(Activity activity, String consumerKey, String secretKey) {
	}

	public void setListener(TwDialogListener listener) {
	}

	public boolean hasAccessToken() {
		return false;
	}

	public String getUsername() {
		return "";
	}

	public void authorize() {
	}

	public void updateStatus(String status) throws Exception {
	}
}
