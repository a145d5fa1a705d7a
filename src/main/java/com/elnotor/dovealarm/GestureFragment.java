/*
 * Alarm ring screen that shows the current time and a smiley, and asks the user to draw a gesture
 * before the stop and snooze buttons appear. In a real alarm it loops the selected tone; in demo
 * mode it plays nothing and both buttons just pop the fragment back stack. The gesture library is
 * loaded in onActivityCreated, after onCreateView, and onGesturePerformed compares each drawn
 * stroke against it. A good enough match swaps in the active smiley, shows the buttons and hides
 * the overlay. Stop finishes the activity; snooze schedules an AlarmReceiver broadcast five
 * minutes ahead and then finishes.
 */
package com.elnotor.dovealarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGestureListener;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.gesture.Prediction;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class GestureFragment extends Fragment implements OnGesturePerformedListener, OnGestureListener{
	GestureLibrary gLibrary;
	GestureOverlayView gOverlay;
	TextView currentDay;
	TextView currentTime;
	ImageView smilieImg;
	ImageView stopAlarm,snoozeAlarm;
	boolean isDemo;
	LinearLayout btnsLayout;
	MediaPlayer mediaPlayer;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_gesture_generator, container, false);
		currentTime=(TextView) rootView.findViewById(R.id.currentTime);
		currentDay=(TextView) rootView.findViewById(R.id.currentDay);
		
		
		// The arguments must contain the IS_DEMO key; any value other than "true" is treated as a
		// real alarm.
		if(getArguments().getString(AppUtils.IS_DEMO).equals("true"))
			isDemo=true;
		else
			isDemo=false;
		
		gOverlay=(GestureOverlayView) rootView.findViewById(R.id.gestureOverlay);
		//Registering OnGesturePerformed Listener
		gOverlay.addOnGesturePerformedListener(this);
		//Registering OnGestureListener
		gOverlay.addOnGestureListener(this);

		// In demo mode mediaPlayer stays null, so the later stopSound calls do nothing.
		if(!isDemo)
			playSound(getActivity(), AlarmScreen.ALARM_TONE_SELECTED);
		
		btnsLayout=(LinearLayout) rootView.findViewById(R.id.btnsLayout);
		stopAlarm=(ImageView) rootView.findViewById(R.id.stopalarm);
		stopAlarm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if(isDemo)
					getFragmentManager().popBackStack();
				else{
					//Stop the sound and exit the screen
					stopSound();
					getActivity().finish();
				}
			}
		});
		
		snoozeAlarm=(ImageView) rootView.findViewById(R.id.snoozealarm);
		snoozeAlarm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			
				if(isDemo)
					getFragmentManager().popBackStack();
				else
					snoozeAlarm();
			}
		});
		//Smile
		smilieImg=(ImageView)rootView.findViewById(R.id.smilieImg);
		smilieImg.setImageDrawable(getResources().getDrawable(AppUtils.getSmilieDrawable()));
		
		updateTime();
		return rootView;
	}
	
	private void updateTime(){
		
		Calendar cal=Calendar.getInstance();
		int minutes=cal.get(Calendar.MINUTE);
		String minTxt="";
		
		// Pads minutes to two digits, for example 7 becomes "07"; the hour is 24-hour and
		// unpadded, so 9:07 shows as "9:07".
		if(minutes<10)
			minTxt="0"+minutes;
		else
			minTxt=minutes+"";
			
		String time=cal.get(Calendar.HOUR_OF_DAY)+":"+minTxt;
		currentTime.setText(time);
		// Calendar.MONTH is zero-based, hence the +1 (January 0 becomes 1). This runs only once
		// from onCreateView, so the shown time does not advance while the screen stays open.
		String day=AppUtils.getDayoftheWeek(cal.get(Calendar.DAY_OF_WEEK))+","+AppUtils.getMonth(cal.get(Calendar.MONTH)+1)+" "+cal.get(Calendar.DAY_OF_MONTH);
		currentDay.setText(day);
	}
	
	
	protected void  snoozeAlarm(){
		AlarmManager am=(AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
		Intent intent=new Intent(getActivity(), AlarmReceiver.class);
		intent.putExtra("snooze", "draw");
		intent.putExtra("ringtone", AlarmScreen.ALARM_TONE_SELECTED);
		// Truncating the current millis to an int gives a request code that varies between calls,
		// so each snooze gets its own PendingIntent.
		int time=(int)System.currentTimeMillis();
		String timeStamp=String.valueOf(time);
		
		PendingIntent pendingIntent=PendingIntent.getBroadcast(getActivity(), time, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 1000 * 60 * 5 = 300000 ms, which fires the broadcast five minutes from now and wakes the
		// device.
		am.set(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() +1000 *60 * 5), pendingIntent);
		
		stopSound();
		getActivity().finish();
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		gLibrary=GestureLibraries.fromRawResource(getActivity(), R.raw.gestures);
		gLibrary.load();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopSound();
	}
	
	// Method to stop the sound if it is not stopped here, may occur memory leak
		public void stopSound() {
			// Setting the field to null after release makes repeat calls, such as stop followed by
			// onDestroy, do nothing.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying())
					mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}

		public void playSound(Context context, int item) {

			mediaPlayer = MediaPlayer.create(context,
					AppUtils.getRawFiles(item));
			mediaPlayer.setVolume(1, 1);
			// Looping means the tone keeps playing until stopSound is called.
			mediaPlayer.setLooping(true);
			mediaPlayer.start();

		}

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		
		// Needs gLibrary, which is loaded in onActivityCreated; the first prediction is taken as
		// the best match.
		ArrayList<Prediction> prediction = gLibrary.recognize(gesture);
		// A match needs a score above 1.0; a weaker stroke, such as one scoring 0.8, changes
		// nothing and the overlay stays up for another try.
		if(prediction.size() >0 && prediction.get(0).score>1.0){
			//Getting the Active Smiley Image
			smilieImg.setImageDrawable(getResources().getDrawable(AppUtils.getActiveSmilieDrawable()));
			//Displaying the button layout
			btnsLayout.setVisibility(View.VISIBLE);
			//Hiding the gesture overlay
			gOverlay.setVisibility(View.GONE);			
		}
	}
	/**
	 * The four stroke callbacks are required by OnGestureListener and are left empty because only
	 * onGesturePerformed is used.
	 */
	@Override
	public void onGestureStarted(GestureOverlayView overlay, MotionEvent event){}
	@Override
	public void onGesture(GestureOverlayView overlay, MotionEvent event) {}
	@Override
	public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {}
	@Override
	public void onGestureCancelled(GestureOverlayView overlay,MotionEvent event) {}
}
