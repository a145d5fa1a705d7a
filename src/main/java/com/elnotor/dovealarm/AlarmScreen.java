/*
 * Full-screen alarm activity that wakes the device and hands dismissal to a challenge screen. A
 * cancel option of 1 starts MyCamera with the tone and closes this activity; any other value shows
 * GestureFragment in non-demo mode. On both paths a bright wake lock is taken and window flags let
 * the screen turn on over the keyguard; onDestroy releases the lock and any player it started.
 */
package com.elnotor.dovealarm;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.elnotor.dovealarm.smiledetection.MyCamera;

public class AlarmScreen extends FragmentActivity
{
	
	MediaPlayer mediaPlayer;
	private PowerManager.WakeLock wl;
	public static int ALARM_TONE_SELECTED;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		int canelOption = getIntent().getIntExtra("cancelOption", 1);
		int ringTone = getIntent().getIntExtra("ringtone", 1);
		// Static, so the tone index is shared with every other class that reads it and stays set
		// until the next alarm arrives.
		ALARM_TONE_SELECTED = ringTone;
		AppUtils.LOG("--- canceloption in alarmscreen ---  "+canelOption);
		
		if(canelOption == 1)
		{
			// finish only schedules the close, so the camera screen is still started from here and
			// the wake lock code below still runs.
			finish();
			Intent i = new Intent(AlarmScreen.this,MyCamera.class);
			i.putExtra("ringtone", ringTone);			
			startActivity(i);
		}else
		{
			setContentView(R.layout.activity_set_alarm);
			Bundle args = new Bundle();
			args.putString(AppUtils.IS_DEMO, "false");
			Fragment gesturefragment = new GestureFragment();
			gesturefragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.container, gesturefragment).commit();
		}
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at once instead of only keeping it on once it
		// is already lit.
		wl = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
    			PowerManager.ACQUIRE_CAUSES_WAKEUP),
    			"TRAININGCOUNTDOWN");
		wl.acquire();		
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * The tone loops until onDestroy stops and releases the player.
	 */
	public void playSound(Context context, int soundid) {
		
		mediaPlayer = MediaPlayer.create(context, AppUtils.getRawFiles(soundid));
		mediaPlayer.setVolume(1, 1);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
	
    }
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// onCreate acquires the lock on every path, so it is held whenever this runs.
		wl.release();
		if(mediaPlayer != null)
		{
		    mediaPlayer.stop();
		    mediaPlayer.release();
		}
		
	}

}
