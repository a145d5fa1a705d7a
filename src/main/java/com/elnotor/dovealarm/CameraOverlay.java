/*
 * Custom layout that inflates camera_overlay into itself and fills two text views with the clock
 * time and the date at the moment it is built. All three constructors repeat the same steps, so a
 * change to the format must be made in each. The text is a one-time snapshot and is not refreshed
 * afterwards.
 */
package com.elnotor.dovealarm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

public class CameraOverlay extends RelativeLayout {

	View view;
	Context mcontext;

	/**
	 * Used for XML inflation with a default style. Inflating with a non-null root attaches the
	 * layout to this, so view is this overlay and findViewById searches the inflated children.
	 */
	public CameraOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		AppUtils.LOG("--- inflate 1 ----");
		mcontext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.camera_overlay, this);
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minut = c.get(Calendar.MINUTE);
		// Gives a 24-hour hour without padding and a minute padded to two digits: 9:05 becomes
		// "9:05", and 14:30 becomes "14:30".
		String time = String.valueOf(hour) + ":" + (minut < 10 ? "0" : "") + String.valueOf(minut);
		TextView timetext = (TextView) view.findViewById(R.id.currentTime);
		timetext.setText(time);
		// DAY_OF_WEEK is 1 for Sunday, matching getDayoftheWeek, but MONTH is 0-based, hence the
		// +1. A Sunday, March 3 gives "Sunday,March 3", with no space after the comma.
		int day = c.get(Calendar.DAY_OF_WEEK);
		int month = c.get(Calendar.MONTH);
		int date = c.get(Calendar.DATE);
		String weekday = AppUtils.getDayoftheWeek(day) + "," + AppUtils.getMonth(month + 1)
				+ " " + String.valueOf(date);
		TextView weekdaytext = (TextView) view.findViewById(R.id.currentDay);
		weekdaytext.setText(weekday);

	}

	/**
	 * Used for XML inflation without a style; same steps and format as above.
	 */
	public CameraOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		AppUtils.LOG("--- inflate 2 ----");
		mcontext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.camera_overlay, this);
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minut = c.get(Calendar.MINUTE);
		String time = String.valueOf(hour) + ":" + (minut < 10 ? "0" : "") + String.valueOf(minut);
		TextView timetext = (TextView) view.findViewById(R.id.currentTime);
		timetext.setText(time);
		int day = c.get(Calendar.DAY_OF_WEEK);
		int month = c.get(Calendar.MONTH);
		int date = c.get(Calendar.DATE);
		String weekday = AppUtils.getDayoftheWeek(day) + "," + AppUtils.getMonth(month + 1)
				+ " " + String.valueOf(date);
		TextView weekdaytext = (TextView) view.findViewById(R.id.currentDay);
		weekdaytext.setText(weekday);
	}

	/**
	 * Constructor for creating the view in code. Passing true explicitly matches the two-argument
	 * inflate with a root.
	 */
	public CameraOverlay(Context context) {
		super(context);
		AppUtils.LOG("--- inflate 3 ----");
		mcontext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.camera_overlay, this, true);
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minut = c.get(Calendar.MINUTE);
		String time = String.valueOf(hour) + ":" + (minut < 10 ? "0" : "") + String.valueOf(minut);
		TextView timetext = (TextView) view.findViewById(R.id.currentTime);
		timetext.setText(time);
		int day = c.get(Calendar.DAY_OF_WEEK);
		int month = c.get(Calendar.MONTH);
		int date = c.get(Calendar.DATE);
		String weekday = AppUtils.getDayoftheWeek(day) + "," + AppUtils.getMonth(month + 1)
				+ " " + String.valueOf(date);
		TextView weekdaytext = (TextView) view.findViewById(R.id.currentDay);
		weekdaytext.setText(weekday);
	}
}
