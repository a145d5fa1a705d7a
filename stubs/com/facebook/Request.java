package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's Request, which no registry serves: a status update to the signed-in
 * user's feed, kept here. As Facebook does, it refuses an update without an open session, an empty
 * message, and a message the same as the user's last one. The callback runs on the main thread.
 */
public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	/** The feed: each update as the user's name and the message, oldest first. */
	private static final List<String[]> feed = new ArrayList<String[]>();

	private final Session session;
	private final String message;
	private final Callback callback;

	private Request(Session session, String message, Callback callback) {
		this.session = session;
		this.message = message;
		this.callback = callback;
	}

	public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
		return new Request(session, message, callback);
	}

	/** The messages the stand-in user has posted, oldest first. */
	public static synchronized List<String> statusUpdates() {
		List<String> messages = new ArrayList<String>();
		for (String[] update : feed)
			messages.add(update[1]);
		return messages;
	}

	/**
	 * Returns void where the SDK returns a RequestAsyncTask. Each call posts from a new thread and
	 * calls back on the main looper.
	 */
	public void executeAsync() {
		new Thread() {
			@Override
			public void run() {
				final Response response = new Response(post());
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onCompleted(response);
					}
				});
			}
		}.start();
	}

	private FacebookRequestError post() {
		synchronized (Request.class) {
			if (session == null || !session.isOpened())
				return new FacebookRequestError(190, "An active access token must be used.");
			if (message == null || message.trim().length() == 0)
				return new FacebookRequestError(100, "Missing message or attachment.");
			for (int i = feed.size() - 1; i >= 0; i--) {
				if (feed.get(i)[0].equals(session.userName)) {
					if (feed.get(i)[1].equals(message))
						return new FacebookRequestError(506, "Duplicate status message");
					break;
				}
			}
			feed.add(new String[] { session.userName, message });
			return null;
		}
	}
}
