/*
 * Robolectric tests that fire a stored draw-to-stop alarm through the shadow AlarmManager and
 * drive the AlarmScreen it opens. Each test stores a row and schedules its broadcast with
 * scheduleStoredAlarm, then delivers it with fire. It then checks the tone, vibration and clock
 * views, draws strokes on the gesture overlay, and presses stop, snooze or back. setUp fakes the
 * media info for every source so the tone player can start.
 */
package com.elnotor.dovealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotor.dovealarm.data.AlarmData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlarmFiringTest {
	Application app;
	AlarmManager am;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Every data source reports a 1000 ms duration with no preparation delay, so
		// MediaPlayer.create succeeds under the shadow.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Stores an alarm row and schedules its broadcast the way SmileAlarmPageFragment does. */
	public static ScheduledAlarm scheduleStoredAlarm(Application app, String unlock, int tone, int timestamp) {
		ContentValues values = new ContentValues();
		values.put("alarm_id", "1");
		values.put("alarm_days", "");
		values.put("alarm_time", "7:30");
		values.put("alarm_time_ampm", "0");
		values.put("alarm_unlock", unlock);
		values.put("alarm_tone", tone);
		values.put("alarm_timestamp", timestamp);
		// Stored switched on.
		values.put("alarm_on_off", AppUtils.ALARAM_STATE_ON);
		app.getContentResolver().insert(AlarmData.CONTENT_URI, values);
		Intent intent = new Intent(app, AlarmReceiver.class);
		intent.putExtra("timestamp", timestamp);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(app, timestamp, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, pendingIntent);
		return shadowOf(am).peekNextScheduledAlarm();
	}

	/** Fires the alarm through AlarmManager and returns the activity start it caused. */
	public static Intent fire(Application app, ScheduledAlarm alarm) {
		// fireAlarm queues the broadcast. Idling the main looper runs AlarmReceiver before the
		// started activity is read.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Sends one stroke: the first point is ACTION_DOWN, the last is ACTION_UP and the rest are
	 * ACTION_MOVE, 10 ms apart. The 2 s idle then lets delayed gesture handling run.
	 */
	static void draw(View v, float[][] pts) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < pts.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == pts.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, pts[i][0], pts[i][1], 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static float[][] smile() {
		float[][] pts = new float[31][];
		for (int i = 0; i <= 30; i++)
			pts[i] = new float[] {(float) (300 - 200 * Math.cos(Math.PI * i / 30)), (float) (300 + 200 * Math.sin(Math.PI * i / 30))};
		return pts;
	}

	static float[][] line() {
		float[][] pts = new float[21][];
		for (int i = 0; i <= 20; i++)
			pts[i] = new float[] {100 + 20 * i, 300};
		return pts;
	}

	private AlarmScreen openDrawScreen(Intent started, int tone) {
		// The draw alarm must open AlarmScreen with cancelOption 2; the default of 0 would fail.
		assertEquals(AlarmScreen.class.getName(), started.getComponent().getClassName());
		assertEquals(2, started.getIntExtra("cancelOption", 0));
		AlarmScreen screen = Robolectric.buildActivity(AlarmScreen.class, started).setup().get();
		GestureFragment fragment = (GestureFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
		// The player belongs to the GestureFragment in the container and must be started and
		// looping on the row's tone.
		ShadowMediaPlayer player = shadowOf(fragment.mediaPlayer);
		assertEquals(AppUtils.getRawFiles(tone), player.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertTrue(fragment.mediaPlayer.isLooping());
		// The clock text is hours, a colon and two minute digits, such as 7:30. The day text is a
		// weekday name, a comma, a word and a number.
		assertTrue(((TextView) screen.findViewById(R.id.currentTime)).getText().toString().matches("\\d+:\\d\\d"));
		assertTrue(((TextView) screen.findViewById(R.id.currentDay)).getText().toString().matches("\\w+day,\\w+ \\d+"));
		return screen;
	}

	@Test
	public void drawAlarmRingsUntilASmileIsDrawnThenStops() {
		Intent started = fire(app, scheduleStoredAlarm(app, "draw", 3, 4242));
		// Firing a stored alarm vibrates for 2000 ms.
		assertEquals(2000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		AlarmScreen screen = openDrawScreen(started, 3);
		GestureFragment fragment = (GestureFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container);
		View buttons = screen.findViewById(R.id.btnsLayout);
		View overlay = screen.findViewById(R.id.gestureOverlay);

		draw(overlay, line());
		// The line leaves the buttons hidden; only the smile reveals them.
		assertEquals(View.GONE, buttons.getVisibility());
		draw(overlay, smile());
		assertEquals(View.VISIBLE, buttons.getVisibility());
		assertEquals(AppUtils.getActiveSmilieDrawable(), shadowOf(((ImageView) screen.findViewById(R.id.smilieImg)).getDrawable()).getCreatedFromResId());

		ShadowMediaPlayer player = shadowOf(fragment.mediaPlayer);
		screen.findViewById(R.id.stopalarm).performClick();
		// END means the player was released, not merely stopped.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void snoozedDrawAlarmComesBackInFiveMinutesWithItsTone() {
		AlarmScreen screen = openDrawScreen(fire(app, scheduleStoredAlarm(app, "draw", 6, 777)), 6);
		draw(screen.findViewById(R.id.gestureOverlay), smile());
		long now = System.currentTimeMillis();
		screen.findViewById(R.id.snoozealarm).performClick();
		assertTrue(screen.isFinishing());

		ScheduledAlarm snooze = shadowOf(am).peekNextScheduledAlarm();
		// Five minutes after the click, with 1000 ms of slack for the time between reading now and
		// scheduling.
		assertEquals(now + 5 * 60 * 1000, snooze.triggerAtTime, 1000);
		// The snooze broadcast carries the unlock type draw, so the repeat opens the draw screen
		// again.
		assertEquals("draw", shadowOf(snooze.operation).getSavedIntent().getStringExtra("snooze"));
		// Tone 6 travels with the snooze and plays again.
		openDrawScreen(fire(app, snooze), 6);
	}

	@Test
	public void drawAlarmLeftWithBackStopsItsTone() {
		ActivityController<AlarmScreen> controller = Robolectric.buildActivity(AlarmScreen.class, fire(app, scheduleStoredAlarm(app, "draw", 3, 4343))).setup();
		ShadowMediaPlayer player = shadowOf(((GestureFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container)).mediaPlayer);
		controller.get().onBackPressed();
		// Driving the lifecycle to destroy after back must release the tone.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void broadcastForNoStoredAlarmOpensNothing() {
		// A row exists, but its timestamp 1111 differs from the broadcast's 12345.
		scheduleStoredAlarm(app, "draw", 3, 1111);
		Intent intent = new Intent(app, AlarmReceiver.class);
		intent.putExtra("timestamp", 12345);
		new AlarmReceiver().onReceive(app, intent);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void notificationPageShowsItsContent() {
		// The content extra appears exactly as given.
		OutPut page = Robolectric.buildActivity(OutPut.class, new Intent().putExtra("content", "Wake up")).setup().get();
		assertEquals("Wake up", ((TextView) page.findViewById(R.id.content)).getText().toString());
	}
}
