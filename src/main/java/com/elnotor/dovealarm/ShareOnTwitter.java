/*
 * Lets the user post a message built from three intent extras to Twitter through TwitterApp.
 * onCreate builds the text, wires the buttons and the checkbox, then calls SharePost, which either
 * posts at once when an access token is stored or starts authorization, whose listener posts after
 * a successful login. Each post runs updateStatus on a background thread and reports back through
 * mHandler, which dismisses the progress dialog, shows a toast, sets result 19 and finishes the
 * activity. The postToTwitter flag and the dialog field are shared by the click handlers, the
 * login listener and the handler.
 */
package com.elnotor.dovealarm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.elnotor.com.twitter.TwitterApp;

public class ShareOnTwitter extends Activity {

	EditText reviewEdit;
	private TwitterApp mTwitter;
	String review;
	ProgressDialog dialog;
	Button cancel;
	private CheckBox mTwitterBtn;
	private String username = "";
	private boolean postToTwitter = false;
	private static final String twitter_consumer_key = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String twitter_secret_key = "YOUR_TWITTER_CONSUMER_SECRET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post);
		System.out.println("SSSSSSSSS");
		String comment = getIntent().getStringExtra("comment");
		String title = getIntent().getStringExtra("title");
		String intro = getIntent().getStringExtra("intro");
		// The text that gets posted is this joined string, not the EditText contents. For example,
		// extras "Hi", "T" and "I" give "Hi\nT\nI".
		review = comment + "\n" + title + "\n" + intro;
		Button postBtn = (Button) findViewById(R.id.btnsubmit);
		reviewEdit = (EditText) findViewById(R.id.revieew);
		reviewEdit.setText(comment);
		postBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!review.equals("")) {

					// The flag is set only when the box is ticked while a token exists, or after
					// the login listener completes.
					if (postToTwitter)
						postToTwitter(review);

					if (postToTwitter) {
						dialog.setMessage("Please wait...");
					} else {
						Toast.makeText(
								ShareOnTwitter.this,
								"Please do authentication from twitter icon.",
								Toast.LENGTH_LONG).show();

					}

				}

			}
		});

		cancel = (Button) findViewById(R.id.btncancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("Canceled ----");
				finish();

			}
		});

		mTwitter = new TwitterApp(this, twitter_consumer_key,
				twitter_secret_key);
		mTwitter.setListener(mTwLoginDialogListener);

		mTwitterBtn = (CheckBox) findViewById(R.id.twitterCheck);
		mTwitterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mTwitter.hasAccessToken()) {
					/**
					 * This means that the user was previously logged into
					 * twitter.
					 */
					postToTwitter = mTwitterBtn.isChecked();
				} else {
					// The box is cleared before authorizing, so it shows as ticked only once
					// onComplete ticks it after a successful login.
					mTwitterBtn.setChecked(false);
					mTwitter.authorize();
				}
			}
		});

		// Puts the stored account name on the checkbox label, or "No Name" when getUsername
		// returns an empty string.
		if (mTwitter.hasAccessToken()) {
			username = mTwitter.getUsername();
			username = (username.equals("")) ? "No Name" : username;
			mTwitterBtn.setText("  Twitter  (" + username + ")");
		}

		// With a stored token this posts straight away; without one it opens authorization
		// instead.
		SharePost();
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppUtils.LOG("---- canceled ----- ");

	}

	/**
	 * On success it ticks the box and posts the review. On failure it clears the box and closes
	 * the screen.
	 */
	private final TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {

		@Override
		public void onComplete(String value) {

			username = mTwitter.getUsername();
			username = (username.equals("")) ? "No Name" : username;
			mTwitterBtn.setText("  Twitter  (" + username + ")");
			mTwitterBtn.setChecked(true);
			postToTwitter = true;
			postToTwitter(review);
			Toast.makeText(ShareOnTwitter.this,
					"Connected to Twitter as " + username, Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onError(String value) {
			mTwitterBtn.setChecked(false);
			Toast.makeText(ShareOnTwitter.this, "Twitter connection failed",
					Toast.LENGTH_LONG).show();
			finish();
		}
	};

	public void SharePost() {
		if (mTwitter.hasAccessToken()) {

			postToTwitter = mTwitterBtn.isChecked();
			postToTwitter(review);

		} else {
			mTwitterBtn.setChecked(false);
			mTwitter.authorize();
		}
	}

	/**
	 * This field is initialized while the activity is constructed on the main thread, so
	 * handleMessage runs there and can touch the views. A what of 0 means the post succeeded and 1
	 * means updateStatus threw.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response = "";

			if (msg.what == 0) {
				response = "Posted to Twitter";
			} else
				response = "Post to Twitter failed or Duplicate Status";
			AppUtils.LOG("--- post resposne ---  " + response);
			
			dialog.dismiss();

			Toast.makeText(ShareOnTwitter.this, response, Toast.LENGTH_SHORT)
					.show();
			// The caller receives result code 19 whether the post succeeded or failed.
			setResult(19);
			finish();

		}
	};

	private void postToTwitter(final String review) {

		// The dialog is assigned before the thread starts, so the handler reply always has a
		// dialog to dismiss.
		dialog = ProgressDialog.show(ShareOnTwitter.this, "",
				"Sharing your post on twitter", true);
		new Thread() {
			@Override
			public void run() {
				int what = 0;

				try {
					// The posted status is the twitter_share string resource, then a space, then
					// the review.
					mTwitter.updateStatus(getResources().getString(
							R.string.twitter_share)
							+ " " + review);

				} catch (Exception ex) {
					// Any exception, including a failed network call or a rejected status, is
					// reported the same way through what = 1.
					what = 1;
					System.out.println("Exception " + ex);

				}
				mHandler.sendMessage(mHandler.obtainMessage(what));
			}
		}.start();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen in any way ends the activity instead of keeping it in the background.
		finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A reply that comes later finds its dialog already dismissed.
		if (dialog != null)
			dialog.dismiss();
	}

}
