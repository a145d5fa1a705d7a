/*
 * Applies the saved language, plays the clock frame animation and then opens FirstScreenActivity
 * after 1.5 seconds. In the meantime it initializes the Tapjoy and InMobi SDKs. onResume reports
 * app activation to Facebook analytics, and onDestroy cancels the pending timer.
 */
package com.elnotor.dovealarm;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.facebook.AppEventsLogger;
import com.inmobi.commons.InMobi;
import com.tapjoy.TapjoyConnect;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends Activity {
	private String TAPJOY_APP_ID = "YOUR_TAPJOY_APP_ID";
	private String TAPJOY_SECRET;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences mPrefs = getSharedPreferences("doveprefs",
				MODE_PRIVATE);
		String language = mPrefs.getString("selected_language", "");
		AppUtils.setLanguage(SplashScreenActivity.this, language);
		String languageToLoad = "";
		// Only a stored "ar" selects Arabic resources. Any other stored value falls back to
		// English.
		if (language.equals("ar")) {
			languageToLoad = "ar";
		} else {
			languageToLoad = "en";
		}
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// The configuration is updated before setContentView, so the splash layout is inflated
		// with the chosen locale.
		getResources().updateConfiguration(config, null);

		setContentView(R.layout.splash_screen);

		ImageView animation = (ImageView) findViewById(R.id.animationClock);
		animation.setBackgroundResource(R.drawable.pslash_alarm_animation);
		AnimationDrawable frameAnimation = (AnimationDrawable) animation
				.getBackground();
		frameAnimation.start();

		timer = new Timer();
		// The task runs on the Timer's own background thread rather than the main thread.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				startActivity(new Intent(SplashScreenActivity.this,
						FirstScreenActivity.class));
				finish();
			}
		};
		// The delay is in milliseconds, so the next screen opens 1.5 seconds after creation.
		timer.schedule(task, 1500);

		TapjoyConnect.requestTapjoyConnect(this, TAPJOY_APP_ID, TAPJOY_SECRET);

		InMobi.initialize(SplashScreenActivity.this, "YOUR_PROPERTY_ID");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Facebook analytics
		AppEventsLogger.activateApp(this,
				getResources().getString(R.string.app_id));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash before the delay ends cancels the next screen.
		timer.cancel();
	}
}
