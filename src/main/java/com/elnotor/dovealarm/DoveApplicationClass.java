/*
 * Application subclass that exposes its instance through a static getter, starts crash reporting
 * at launch, and caches one analytics Tracker per TrackerName. It also holds a current-activity
 * reference that callers set. getInstance returns null until onCreate has run.
 */
package com.elnotor.dovealarm;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports include the app version, OS version, device model, custom data, stack trace and
 * logcat. They are sent by email, and the user is notified with a toast.
 */
@ReportsCrashes(formKey = "", mailTo = "crash-reports@mail.example", customReportContent = {
		ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
		ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL,
		ReportField.CUSTOM_DATA, ReportField.STACK_TRACE, ReportField.LOGCAT }, mode = ReportingInteractionMode.TOAST, resToastText = R.string.crash_toast_text)
public class DoveApplicationClass extends Application {

	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	private static DoveApplicationClass doveappclass;

	private Activity mCurrentActivity = null;

	HashMap<AppUtils.TrackerName, Tracker> mTrackers = new HashMap<AppUtils.TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		doveappclass = this;
		ACRA.init(this);
	}

	public static DoveApplicationClass getInstance() {
		return doveappclass;
	}

	// Creates each tracker on first request and reuses it after that; the method is synchronized,
	// so concurrent first calls build only one. APP_TRACKER uses the property id, GLOBAL_TRACKER
	// uses the global_tracker XML, and any other name uses the ecommerce XML.
	synchronized Tracker getTracker(AppUtils.TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = null;
			if (trackerId == AppUtils.TrackerName.APP_TRACKER) {
				t = analytics.newTracker(PROPERTY_ID);
			} else if (trackerId == AppUtils.TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			} else {
				t = analytics.newTracker(R.xml.ecommerce_tracker);
			}
			mTrackers.put(trackerId, t);

		}
		return mTrackers.get(trackerId);
	}

	// Plain field with no synchronization; returns whatever the last setCurrentActivity call
	// stored, which may be null.
	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	public void setCurrentActivity(Activity mCurrentActivity) {
		this.mCurrentActivity = mCurrentActivity;
	}
}
