package com.elnotor.dovealarm;

import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	@Test
	public void broadcastForNoStoredAlarmOpensNothing() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, AlarmReceiver.class);
		intent.putExtra("timestamp", 12345);
		new AlarmReceiver().onReceive(app, intent);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
