/*
 * Posts a Facebook status built from the editable comment and the intent's title and intro. A post
 * click opens or reuses the active session, which may show the login UI, and then sends the status
 * update asynchronously. Every outcome, whether a session failure or a request error, ends in
 * posted. posted closes the progress dialog, shows a toast and finishes the activity.
 */
package com.elnotor.dovealarm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Posts the comment from the edit box with the "title" and "intro" extras as a Facebook status
 * update. The screen closes after the post result or cancel.
 */
public class FbShare extends Activity {

	/**
	 * Prefilled from the "comment" extra; the user may edit it before posting.
	 */
	EditText reviewEdit;
	String title;
	String intro;
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post);
		title = getIntent().getStringExtra("title");
		intro = getIntent().getStringExtra("intro");
		reviewEdit = (EditText) findViewById(R.id.revieew);
		reviewEdit.setText(getIntent().getStringExtra("comment"));
		// The layout's Twitter box belongs to ShareOnTwitter.
		findViewById(R.id.twitterCheck).setVisibility(View.GONE);

		Button postBtn = (Button) findViewById(R.id.btnsubmit);
		postBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message is the edited comment, then the title and the intro, each on its own
				// line.
				postToFacebook(reviewEdit.getText().toString() + "\n" + title
						+ "\n" + intro);
			}
		});

		Button cancel = (Button) findViewById(R.id.btncancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** Opens the session, then publishes the message as a status update. */
	private void postToFacebook(final String message) {
		// Indeterminate, and shown until posted dismisses it.
		dialog = ProgressDialog.show(FbShare.this, getString(R.string.fb_share),
				getString(R.string.logging_in), true);
		// true allows the login UI when no session is open yet.
		Session.openActiveSession(this, true, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				// Only an opened session posts. Any other state ends as a failure, with the
				// exception logged.
				if (session.isOpened()) {
					Request.newStatusUpdateRequest(session, message,
							new Request.Callback() {

								@Override
								public void onCompleted(Response response) {
									if (response.getError() != null)
										AppUtils.LOG("--- fb post error --- "
												+ response.getError().getErrorMessage());
									// A response without an error counts as success.
									posted(response.getError() == null);
								}
							}).executeAsync();
				} else {
					AppUtils.LOG("--- fb session not opened --- " + exception);
					posted(false);
				}
			}
		});
	}

	/**
	 * The shared end point. postToFacebook must have shown the dialog first, because it is
	 * dismissed here without a null check.
	 */
	private void posted(boolean success) {
		dialog.dismiss();
		Toast.makeText(FbShare.this,
				success ? R.string.sucess_fb : R.string.error_posting,
				Toast.LENGTH_SHORT).show();
		finish();
	}
}
