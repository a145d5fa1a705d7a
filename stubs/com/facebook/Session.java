package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Stand-in for the Facebook SDK's Session, which no registry serves: signs in the stand-in user
 * "Dove Fan" without a login screen. Like the SDK's login it needs a network, so with none the session
 * closes with an error. The callback hears of it on the main thread.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private SessionState state;
	final String userName = "Dove Fan";

	/**
	 * allowLoginUI is ignored, and a session is always returned. The SDK returns null when no
	 * token is cached and login UI is not allowed.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
		final Session session = new Session();
		NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		final Exception error = network != null && network.isConnected() ? null
				: new IOException("No network connection: can't log in to Facebook");
		session.state = error == null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.call(session, session.state, error);
			}
		});
		return session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}
}
