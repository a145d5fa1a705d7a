/*
 * Sets its layout and copies the "content" extra into the content view; a missing extra leaves the
 * view empty.
 */
package com.elnotor.dovealarm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Opened from the alarm notification. Shows the message passed under "content".
 */
public class OutPut extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_output);
		TextView content = (TextView) findViewById(R.id.content);
		content.setText(getIntent().getStringExtra("content"));
	}
}
