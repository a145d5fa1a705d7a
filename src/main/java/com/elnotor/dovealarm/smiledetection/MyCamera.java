/*
 * Runs the smile alarm screen around one front Camera, which is held only between onResume and
 * onPause. The preview and face detection start from surfaceChanged, once both a surface and an
 * open camera exist. The first frame with a face swaps in the active smilie and shows the stop and
 * snooze buttons. The looping tone starts in onCreate and stopSound releases it on stop, snooze or
 * destroy. Snooze schedules a new AlarmReceiver broadcast five minutes out that carries the tone.
 */
package com.elnotor.dovealarm.smiledetection;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Face;
import android.hardware.Camera.FaceDetectionListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnotor.dovealarm.AlarmReceiver;
import com.elnotor.dovealarm.AppUtils;
import com.elnotor.dovealarm.R;

import java.io.IOException;

/**
 * Alarm screen that is dismissed by smiling at the front camera. The smile comes from the camera's
 * own face detection: no device API tells a smile from a face, so any face the camera reports
 * stands for the smile. In demo mode (IS_DEMO "true") no tone plays, and stop or snooze only close
 * the screen.
 */
public class MyCamera extends Activity implements SurfaceHolder.Callback, FaceDetectionListener {
	/**
	 * Open only while the activity is resumed and null otherwise, which surfaceChanged checks.
	 */
	Camera camera;
	SurfaceView preview;
	ImageView smilieImg;
	ImageView stopAlarm,snoozeAlarm;
	boolean isDemo;
	LinearLayout btnsLayout;
	MediaPlayer mediaPlayer;
	/**
	 * Tone index from the "ringtone" extra, reused by snooze so the repeat plays the same sound.
	 */
	int ringTone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycamera);
		// Shows over the lock screen and keeps the display on, as AlarmScreen does.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Only the exact string "true" turns on demo mode; a missing extra means a real alarm.
		isDemo = "true".equals(getIntent().getStringExtra(AppUtils.IS_DEMO));
		// Defaults to 1 when the extra is absent.
		ringTone = getIntent().getIntExtra("ringtone", 1);
		if(!isDemo)
			playSound(this, ringTone);

		preview = (SurfaceView) findViewById(R.id.preview);
		preview.getHolder().addCallback(this);

		btnsLayout = (LinearLayout) findViewById(R.id.btnsLayout);
		stopAlarm = (ImageView) findViewById(R.id.stopalarm);
		stopAlarm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopSound();
				finish();
			}
		});

		snoozeAlarm = (ImageView) findViewById(R.id.snoozealarm);
		snoozeAlarm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isDemo)
					snoozeAlarm();
				stopSound();
				finish();
			}
		});

		smilieImg = (ImageView) findViewById(R.id.smilieImg);
		// Starts with the idle smilie; onFaceDetection swaps in the active one.
		smilieImg.setImageDrawable(getResources().getDrawable(AppUtils.getSmilieDrawable()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opened again on every resume because onPause releases it.
		camera = Camera.open(getFrontCameraId());
		// Only registers the listener. Detection itself starts with the preview in surfaceChanged.
		camera.setFaceDetectionListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Stopping the preview also ends face detection before the camera is handed back.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Covers leaving the screen without the stop or snooze buttons. After a button click the
		// player is already null, so this call does nothing.
		stopSound();
	}

	private int getFrontCameraId() {
		CameraInfo info = new CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
				return i;
		}
		// With no front camera, falls back to camera 0.
		return 0;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {}

	// Called after surfaceCreated and on every size change: (re)starts the preview and the face
	// detection, which stopPreview ends.
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null)
			return;
		// The preview is stopped before the display changes and restarted afterwards.
		camera.stopPreview();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			AppUtils.LOG("--- camera preview failed --- " + e);
			// Without a display the preview stays stopped, so no faces are reported.
			return;
		}
		camera.startPreview();
		// Face detection needs a running preview, so it starts after startPreview.
		camera.startFaceDetection();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {}

	@Override
	public void onFaceDetection(Face[] faces, Camera camera) {
		// The buttons stay hidden until the first face report; later reports only set the same
		// views again.
		if (faces.length > 0) {
			//Getting the Active Smiley Image
			smilieImg.setImageDrawable(getResources().getDrawable(AppUtils.getActiveSmilieDrawable()));
			//Displaying the button layout
			btnsLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Never called in demo mode.
	 */
	protected void snoozeAlarm() {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra("snooze", "smile");
		// Carries the tone so the snoozed alarm plays the same sound.
		intent.putExtra("ringtone", ringTone);
		// As in GestureFragment, the request code gives each snooze its own PendingIntent.
		int time = (int) System.currentTimeMillis();
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, time, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Five minutes is 1000 * 60 * 5 = 300000 ms after now, set as a wake-up alarm on
		// wall-clock time.
		am.set(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + 1000 * 60 * 5), pendingIntent);
	}

	/**
	 * Stops the player only when it is playing, then resets and releases it. Setting the field to
	 * null makes a second call do nothing.
	 */
	public void stopSound() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void playSound(Context context, int item) {
		mediaPlayer = MediaPlayer.create(context, AppUtils.getRawFiles(item));
		mediaPlayer.setVolume(1, 1);
		// Loops at full volume until stopSound.
		mediaPlayer.setLooping(true);
		mediaPlayer.start();
	}
}
