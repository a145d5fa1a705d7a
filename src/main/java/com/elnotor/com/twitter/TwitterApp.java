/*
 * Runs the Twitter OAuth sign-in and posts statuses with its result. authorize gets a request
 * token on a worker thread, and the main-thread Handler then opens a WebView dialog on the
 * authorization page. The callback URL caught in that dialog passes its verifier to processToken,
 * whose worker trades it for the access token and stores it. Both workers report only through
 * mHandler messages, so the progress dialog and the listener are only touched on the thread that
 * built this object. The constructor reloads a token saved by an earlier sign-in, so updateStatus
 * works without signing in again.
 */
package com.elnotor.com.twitter;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnotor.dovealarm.AppUtils;
import com.elnotor.dovealarm.R;

/**
 * Signs the user in to Twitter through its OAuth pages shown in a dialog, keeps the access token and
 * user name in the app's preferences, and posts statuses with it. The listener hears of the sign-in
 * on the main thread.
 */
public class TwitterApp {

	/**
	 * Callback for the sign-in result: onComplete gets the stored screen name, and onError gets a
	 * short message for the step that failed or was refused.
	 */
	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}

	/**
	 * Passed as the OAuth callback. The WebView client spots the redirect by this prefix and never
	 * loads it.
	 */
	public static final String CALLBACK_URL = "twitterapp://connect";
	/**
	 * Keys in the doveprefs preferences. All three are written in one commit after a successful
	 * access token exchange.
	 */
	private static final String TWITTER_ACCESS_TOKEN = "twitter_access_token";
	private static final String TWITTER_ACCESS_SECRET = "twitter_access_secret";
	private static final String TWITTER_USERNAME = "twitter_username";

	private Activity context;
	private Twitter mTwitter;
	private SharedPreferences mPrefs;
	private AccessToken mAccessToken;
	private RequestToken mRequestToken;
	private TwDialogListener mListener;
	private ProgressDialog mProgressDlg;

	/**
	 * Must run on the main thread. The ProgressDialog needs the activity's window, and the
	 * mHandler field, set up during construction, binds to this thread's Looper, which is where
	 * worker results are delivered.
	 */
	public TwitterApp(Activity context, String consumerKey, String secretKey) {
		this.context = context;
		mPrefs = context.getSharedPreferences("doveprefs", Context.MODE_PRIVATE);
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer(consumerKey, secretKey);
		String token = mPrefs.getString(TWITTER_ACCESS_TOKEN, null);
		if (token != null) {
			mAccessToken = new AccessToken(token, mPrefs.getString(TWITTER_ACCESS_SECRET, ""));
			mTwitter.setOAuthAccessToken(mAccessToken);
		}
		mProgressDlg = new ProgressDialog(context);
		mProgressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Set this before authorize, because the handler and the dialog callbacks call the listener
	 * without checking for null.
	 */
	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	/**
	 * True after a stored token is reloaded or an exchange succeeds; a failed exchange clears it.
	 */
	public boolean hasAccessToken() {
		return mAccessToken != null;
	}

	public String getUsername() {
		return mPrefs.getString(TWITTER_USERNAME, "");
	}

	/** Posts the status with the stored token; throws when Twitter refuses it. */
	public void updateStatus(String status) throws Exception {
		mTwitter.updateStatus(status);
	}

	/** Takes a request token off the main thread, then shows the authorization page. */
	public void authorize() {
		mProgressDlg.setMessage("Initializing ...");
		mProgressDlg.show();
		new Thread() {
			@Override
			public void run() {
				// Starts as the failure code and drops to 0 only when both the token request and
				// the URL lookup succeed.
				int what = 1;
				String authUrl = null;
				try {
					mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
					authUrl = mRequestToken.getAuthorizationURL();
					what = 0;
				} catch (Exception e) {
					AppUtils.LOG("--- twitter request token failed --- " + e);
				}
				// obj carries the authorization URL, or null after a failure.
				mHandler.sendMessage(mHandler.obtainMessage(what, 1, 0, authUrl));
			}
		}.start();
	}

	/** Trades the verifier of the callback URL for the access token off the main thread. */
	private void processToken(String callbackUrl) {
		// showLoginDialog checks that the verifier is present before calling this.
		final String verifier = Uri.parse(callbackUrl).getQueryParameter("oauth_verifier");
		mProgressDlg.setMessage("Finalizing ...");
		mProgressDlg.show();
		new Thread() {
			@Override
			public void run() {
				int what = 1;
				try {
					mAccessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
					// commit writes synchronously on this worker, so the screen name is in the
					// preferences before the handler's getUsername reads it.
					mPrefs.edit().putString(TWITTER_ACCESS_TOKEN, mAccessToken.getToken())
							.putString(TWITTER_ACCESS_SECRET, mAccessToken.getTokenSecret())
							.putString(TWITTER_USERNAME, mAccessToken.getScreenName()).commit();
					what = 0;
				} catch (Exception e) {
					// Cleared so that hasAccessToken reports false after a failed exchange.
					mAccessToken = null;
					AppUtils.LOG("--- twitter access token failed --- " + e);
				}
				mHandler.sendMessage(mHandler.obtainMessage(what, 2, 0));
			}
		}.start();
	}

	/** arg1 1: request token step, 2: access token step; what 0: done, 1: failed. */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both steps end here, so the progress dialog closes whatever the result.
			mProgressDlg.dismiss();
			if (msg.what == 1) {
				mListener.onError(msg.arg1 == 1 ? "Error getting request token"
						: "Error getting access token");
			} else if (msg.arg1 == 1) {
				// A request token was obtained, so the user now signs in on its page.
				showLoginDialog((String) msg.obj);
			} else {
				// The access token is saved, so the stored screen name is reported.
				mListener.onComplete(getUsername());
			}
		}
	};

	private void showLoginDialog(String authUrl) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.twitter_webview);
		WebView webView = (WebView) dialog.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Pages other than the callback load normally inside the WebView.
				if (!url.startsWith(CALLBACK_URL))
					return false;
				dialog.dismiss();
				if (Uri.parse(url).getQueryParameter("oauth_verifier") != null)
					processToken(url);
				else
					mListener.onError("Twitter authorization refused");
				// Returning true keeps the WebView from trying to load the custom callback scheme.
				return true;
			}
		});
		// Fires when the user backs out of the dialog. The dismiss call on the callback path is
		// not a cancel, so that path does not also report one.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				mListener.onError("Twitter authorization cancelled");
			}
		});
		webView.loadUrl(authUrl);
		dialog.show();
	}
}
