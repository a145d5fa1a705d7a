package com.elnotor.dovealarm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Inflates camera_overlay and fills it with the current time and date. All three constructors
 * build the same two strings.
 */
public class CameraOverlay extends RelativeLayout {

	View view;
	Context mcontext;

	public CameraOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		AppUtils.LOG("--- inflate 1 ----");
		mcontext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.camera_overlay, this);
		Calendar c = Calendar.getInstance();
		// HOUR_OF_DAY gives 0–23, but the other two constructors use HOUR, which gives 0–11. So
		// 14:05 reads "14:5" here and "2:5" there, because minutes are not zero-padded.
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minut = c.get(Calendar.MINUTE);
		String time = String.valueOf(hour) + ":" + String.valueOf(minut);
		TextView timetext = (TextView) view.findViewById(R.id.currentTime);
		timetext.setText(time);
		int day = c.get(Calendar.DAY_OF_WEEK);
		// Calendar.MONTH is zero-based and DAY_OF_WEEK is a number with 1 = Sunday. For Tuesday 14
		// March the text is "3,2 14".
		int month = c.get(Calendar.MONTH);
		int date = c.get(Calendar.DATE);
		String weekday = String.valueOf(day) + "," + String.valueOf(month)
				+ " " + String.valueOf(date);
		TextView weekdaytext = (TextView) view.findViewById(R.id.currentDay);
		weekdaytext.setText(weekday);

	}

	public CameraOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		AppUtils.LOG("--- inflate 2 ----");
		mcontext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.camera_overlay, this);
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR);
		int minut = c.get(Calendar.MINUTE);
		String time = String.valueOf(hour) + ":" + String.valueOf(minut);
		TextView timetext = (TextView) view.findViewById(R.id.currentTime);
		timetext.setText(time);
		int day = c.get(Calendar.DAY_OF_WEEK);
		int month = c.get(Calendar.MONTH);
		int date = c.get(Calendar.DATE);
		String weekday = String.valueOf(day) + "," + String.valueOf(month)
				+ " " + String.valueOf(date);
		TextView weekdaytext = (TextView) view.findViewById(R.id.currentDay);
		weekdaytext.setText(weekday);
	}

	public CameraOverlay(Context context) {
		super(context);
		AppUtils.LOG("--- inflate 3 ----");
		mcontext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.camera_overlay, this, true);
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR);
		int minut = c.get(Calendar.MINUTE);
		String time = String.valueOf(hour) + ":" + String.valueOf(minut);
		TextView timetext = (TextView) view.findViewById(R.id.currentTime);
		timetext.setText(time);
		int day = c.get(Calendar.DAY_OF_WEEK);
		int month = c.get(Calendar.MONTH);
		int date = c.get(Calendar.DATE);
		String weekday = String.valueOf(day) + "," + String.valueOf(month)
				+ " " + String.valueOf(date);
		TextView weekdaytext = (TextView) view.findViewById(R.id.currentDay);
		weekdaytext.setText(weekday);
	}
}
