/*
 * Drives the smile alarm from firing to dismissal under Robolectric. A stored alarm is fired
 * through AlarmFiringTest's helpers, AlarmScreen turns the receiver's intent into a start of
 * MyCamera, and MyCamera is shown with a fake preview surface. setUp shifts the default time zone
 * so the clock reads afternoon, registers a back camera as id 0 and a front camera as id 1, and
 * tearDown restores the zone. Faces reach MyCamera by calling the listener it set on its camera.
 * The tests check the tone, the window flags, the camera, the snooze alarm, and that a demo start
 * plays nothing and schedules nothing.
 */
package com.elnotor.dovealarm.smiledetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Face;
import android.hardware.Camera.FaceDetectionListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnotor.dovealarm.AlarmFiringTest;
import com.elnotor.dovealarm.AlarmScreen;
import com.elnotor.dovealarm.AppUtils;
import com.elnotor.dovealarm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MyCameraTest {
	Application app;
	/**
	 * Read when the instance is constructed, before setUp changes the default, so tearDown can put
	 * it back.
	 */
	TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A zone where it is now 14:xx, an afternoon hour.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
		// Each tone reports a 1000 ms duration, so the players can prepare and start without real
		// media.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		CameraInfo back = new CameraInfo();
		back.facing = CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		CameraInfo front = new CameraInfo();
		front.facing = CameraInfo.CAMERA_FACING_FRONT;
		// The smile test expects MyCamera to open this front camera, id 1.
		ShadowCamera.addCameraInfo(1, front);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Lets AlarmScreen handle the receiver's start and returns the MyCamera start it makes. */
	private Intent throughAlarmScreen(Intent fromReceiver) {
		// The extra defaults to 0 when it is absent, so an intent without cancelOption 1 fails
		// here.
		assertEquals(1, fromReceiver.getIntExtra("cancelOption", 0));
		Robolectric.buildActivity(AlarmScreen.class, fromReceiver).setup();
		// AlarmScreen must start MyCamera during setup. The intent is taken from the application's
		// record of started activities.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MyCamera.class.getName(), started.getComponent().getClassName());
		return started;
	}

	/** Shows MyCamera and lets its preview surface appear. */
	private ActivityController<MyCamera> open(Intent intent) {
		ActivityController<MyCamera> controller = Robolectric.buildActivity(MyCamera.class, intent).setup();
		SurfaceView preview = (SurfaceView) controller.get().findViewById(R.id.preview);
		// The fake holder tells its callbacks that a 640x480 opaque surface now exists, as a real
		// surface would once it is laid out.
		shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 640, 480);
		return controller;
	}

	/** The camera reports a face to the listener MyCamera registered on it. */
	private void faceSeen(MyCamera screen) {
		// Reads Camera's private mFaceListener by reflection, so this helper depends on that field
		// name.
		FaceDetectionListener listener = ReflectionHelpers.getField(screen.camera, "mFaceListener");
		listener.onFaceDetection(new Face[] {new Face()}, screen.camera);
	}

	private void assertRinging(MyCamera screen, int tone) {
		ShadowMediaPlayer player = shadowOf(screen.mediaPlayer);
		// The player must hold the raw resource that AppUtils maps the tone number to, must have
		// started, and must loop.
		assertEquals(AppUtils.getRawFiles(tone), player.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertTrue(screen.mediaPlayer.isLooping());
	}

	@Test
	public void smileAlarmRingsOnTheFrontCameraUntilAFaceIsSeenThenStops() {
		// Tone 5 is checked again by assertRinging below.
		Intent started = throughAlarmScreen(AlarmFiringTest.fire(app, AlarmFiringTest.scheduleStoredAlarm(app, "smile", 5, 999)));
		ActivityController<MyCamera> controller = open(started);
		MyCamera screen = controller.get();
		assertRinging(screen, 5);
		int overLock = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// Masking with overLock ignores any other window flags but requires all four of these
		// flags.
		assertEquals(overLock, screen.getWindow().getAttributes().flags & overLock);
		Camera camera = screen.camera;
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera).isPreviewing());
		String time = ((TextView) screen.findViewById(R.id.currentTime)).getText().toString();
		// Accepts 15 as well as 14 because the hour may roll over between setUp and this read.
		assertTrue(time, time.matches("1[45]:\\d\\d"));
		// There is no space after the comma, and English names are used whatever the default
		// locale is.
		assertEquals(new SimpleDateFormat("EEEE,MMMM d", Locale.ENGLISH).format(new Date()), ((TextView) screen.findViewById(R.id.currentDay)).getText().toString());

		View buttons = screen.findViewById(R.id.btnsLayout);
		// The stop and snooze buttons stay hidden until a face is reported.
		assertEquals(View.GONE, buttons.getVisibility());
		faceSeen(screen);
		assertEquals(View.VISIBLE, buttons.getVisibility());
		assertEquals(AppUtils.getActiveSmilieDrawable(), shadowOf(((ImageView) screen.findViewById(R.id.smilieImg)).getDrawable()).getCreatedFromResId());

		// Kept before the click so the released player can still be inspected. END is the state
		// that release() leaves it in.
		ShadowMediaPlayer player = shadowOf(screen.mediaPlayer);
		screen.findViewById(R.id.stopalarm).performClick();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertTrue(screen.isFinishing());
		// The camera's release is checked only after the pause step.
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void smileAlarmLeftWithBackStopsItsTone() {
		ActivityController<MyCamera> controller = open(throughAlarmScreen(AlarmFiringTest.fire(app, AlarmFiringTest.scheduleStoredAlarm(app, "smile", 4, 333))));
		ShadowMediaPlayer player = shadowOf(controller.get().mediaPlayer);
		controller.get().onBackPressed();
		// Even when the activity is left with back rather than stop, the full teardown must end
		// with the tone released.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void snoozedSmileAlarmReopensTheCameraInFiveMinutesWithItsTone() {
		MyCamera screen = open(throughAlarmScreen(AlarmFiringTest.fire(app, AlarmFiringTest.scheduleStoredAlarm(app, "smile", 2, 555)))).get();
		faceSeen(screen);
		ShadowMediaPlayer player = shadowOf(screen.mediaPlayer);
		// Read just before the click. The assertion below allows 1000 ms of slack for the time
		// that passes.
		long now = System.currentTimeMillis();
		screen.findViewById(R.id.snoozealarm).performClick();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertTrue(screen.isFinishing());

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm snooze = shadowOf(am).peekNextScheduledAlarm();
		// 5 * 60 * 1000 = 300000 ms after the click.
		assertEquals(now + 5 * 60 * 1000, snooze.triggerAtTime, 1000);
		// The snooze intent names the alarm kind in its snooze extra.
		assertEquals("smile", shadowOf(snooze.operation).getSavedIntent().getStringExtra("snooze"));
		// Firing the scheduled snooze goes back through AlarmScreen and must ring the original
		// tone 2 again.
		assertRinging(open(throughAlarmScreen(AlarmFiringTest.fire(app, snooze))).get(), 2);
	}

	@Test
	public void demoPlaysNoToneAndOnlyCloses() {
		// As SmileToStopDemoFragment's demo image starts it.
		Intent demo = new Intent(app, MyCamera.class).putExtra(AppUtils.IS_DEMO, "true");
		MyCamera screen = open(demo).get();
		// A demo start creates no player, so there is no tone to stop.
		assertNull(screen.mediaPlayer);
		faceSeen(screen);
		screen.findViewById(R.id.stopalarm).performClick();
		assertTrue(screen.isFinishing());
		// Reopened because the first screen finished on stop.
		screen = open(demo).get();
		faceSeen(screen);
		screen.findViewById(R.id.snoozealarm).performClick();
		assertTrue(screen.isFinishing());
		// A demo snooze only closes the screen and leaves no alarm scheduled.
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}
}
