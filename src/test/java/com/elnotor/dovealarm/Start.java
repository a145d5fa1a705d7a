/*
 * Launches the splash activity under Robolectric with the content and Twitter servers running,
 * waits for the splash to start its next screen, builds that screen from the started intent, and,
 * only in native graphics mode, draws its window into a PNG.
 */
package com.elnotor.dovealarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import example.content.ContentServer;
import example.twitter.TwitterServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app from its launcher activity under Robolectric: mvn -B -q test -Dtest=Start
 * (add -Drobolectric.graphicsMode=NATIVE on x86_64 for the screenshot target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		ContentServer.start();
		TwitterServer.start();
		// Every data source reports a 300 ms duration and no preparation delay, because
		// Robolectric's shadow player rejects a data source it has no media info for.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// The splash opens the next screen from a Timer thread after 1.5 s.
		Intent next = null;
		// Polls at most 50 times at 100 ms, about 5 s, well past the 1.5 s delay. Each pass idles
		// the main looper so posted work runs. If nothing starts in that time, next stays null and
		// the build below cannot resolve a class.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		// Builds the class named by the started intent's component with that same intent, so its
		// extras reach the new activity.
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("Reached: " + screen.getClass().getSimpleName());
		// Legacy graphics draws no layout: the screenshot needs -Drobolectric.graphicsMode=NATIVE.
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE)
			return;
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's size as laid out by setup.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so Android ignores the quality argument of 100.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
