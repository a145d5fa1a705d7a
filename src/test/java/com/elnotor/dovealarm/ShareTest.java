/*
 * Exercises the two share screens: ShareOnTwitter against the TwitterServer started before each
 * test, and FbShare against Request, whose statusUpdates lists the posts made so far. awaitFinish
 * waits for a screen to finish and then checks the toast it left. authorizationPage and answer act
 * as the user in the Twitter authorization dialog: they read the loaded page, submit its form and
 * hand the redirect back to the WebView's client.
 */
package com.elnotor.dovealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.facebook.Request;

import example.twitter.TwitterServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Before
	public void startTwitter() throws Exception {
		TwitterServer.start();
	}

	/** Starts a share screen with the extras ProductDetailsFragment passes. */
	private static <T extends Activity> T open(Class<T> screen, String comment, String title, String intro) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
		i.putExtra("title", title);
		i.putExtra("comment", comment);
		i.putExtra("intro", intro);
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** Runs the main looper until the background work has brought the condition about. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// Up to 1000 rounds of 10 ms, about ten seconds, idling the main looper each round so that
		// background results are delivered.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	private static void awaitFinish(final Activity screen, String toast) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// Only the latest toast is checked, so it must come from this screen's finish.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Waits for the authorization dialog and returns its WebView. */
	private static WebView authorizationPage() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.webview) != null;
			}
		});
		WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview);
		// The dialog must show the authorize page for a request token.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://api.twitter.example:9321/oauth/authorize?oauth_token="));
		return web;
	}

	/** Submits the authorization page's form as the user's tap would and feeds the redirect to the WebView. */
	private static void answer(WebView web, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + form).openConnection();
		// The redirect is not followed, so its Location header can be passed to the WebView's
		// client.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		// The WebView makes this call when a page navigates, so the screen receives the callback
		// URL as it would from a real tap.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
	}

	@Test
	public void twitterAuthorizesOncePostsAndRefusesDuplicate() throws Exception {
		String share = RuntimeEnvironment.getApplication().getString(R.string.twitter_share);
		ShareOnTwitter first = open(ShareOnTwitter.class, "Dove app android.", "Intense Repair", "For damaged hair.");
		// Query parameters appended to the authorize URL choose the screen name and approve.
		answer(authorizationPage(), "&screen_name=dovefan&allow=Authorize+app");
		awaitFinish(first, "Posted to Twitter");

		ShareOnTwitter second = open(ShareOnTwitter.class, "Dove app android.", "Daily Shine", "For dull hair.");
		// The stored account appears in the checkbox label, so the second screen posts without
		// asking again.
		assertEquals("  Twitter  (dovefan)", ((CheckBox) second.findViewById(R.id.twitterCheck)).getText().toString());
		awaitFinish(second, "Posted to Twitter");
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.webview));
		// Each status is the share string and the comment, followed by the title and the
		// introduction on their own lines.
		assertEquals(Arrays.asList(share + " Dove app android.\nIntense Repair\nFor damaged hair.",
				share + " Dove app android.\nDaily Shine\nFor dull hair."), TwitterServer.statusesOf("dovefan"));

		// The same status as the second one is refused, and nothing new is stored.
		awaitFinish(open(ShareOnTwitter.class, "Dove app android.", "Daily Shine", "For dull hair."),
				"Post to Twitter failed or Duplicate Status");
		assertEquals(2, TwitterServer.statusesOf("dovefan").size());

		// leaving while the post runs closes its dialog with the screen, before the reply comes
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareOnTwitter.class).putExtra("comment", "Dove app android.")
				.putExtra("title", "Nutritive Mask").putExtra("intro", "For dry hair.");
		// The controller is kept so that the screen can be destroyed by hand while the post runs.
		ActivityController<ShareOnTwitter> left = Robolectric.buildActivity(ShareOnTwitter.class, i).create().start().resume();
		Dialog sharing = ShadowDialog.getLatestDialog();
		left.pause().stop().destroy();
		assertFalse(sharing.isShowing());
		// The post itself still completes after the screen is gone and shows its success toast.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "Posted to Twitter".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void refusingTwitterAuthorizationFailsTheConnection() throws Exception {
		ShareOnTwitter screen = open(ShareOnTwitter.class, "Dove app android.", "Hair Fall Rescue", "For weak hair.");
		// Cancelling instead of approving ends in the connection failure toast.
		answer(authorizationPage(), "&cancel=Cancel");
		awaitFinish(screen, "Twitter connection failed");
	}

	@Test
	public void facebookPostsTheProductOrSaysItFailed() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		FbShare screen = open(FbShare.class, "", "Oxygen Moisture", "Light care for fine hair.");
		screen.findViewById(R.id.btnsubmit).performClick();
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.logging_in), shadowOf(wait).getMessage());
		awaitFinish(screen, app.getString(R.string.sucess_fb));
		List<String> feed = Request.statusUpdates();
		// With an empty comment the status starts with a newline, followed by the title and the
		// introduction.
		assertEquals("\nOxygen Moisture\nLight care for fine hair.", feed.get(feed.size() - 1));

		// the same status again is refused by Facebook; without a network the session can't open
		screen = open(FbShare.class, "", "Oxygen Moisture", "Light care for fine hair.");
		screen.findViewById(R.id.btnsubmit).performClick();
		awaitFinish(screen, app.getString(R.string.error_posting));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		screen = open(FbShare.class, "", "Nourishing Oil", "For dry ends.");
		screen.findViewById(R.id.btnsubmit).performClick();
		awaitFinish(screen, app.getString(R.string.error_posting));
		// Neither refused post added anything to the feed captured after the first one.
		assertEquals(feed, Request.statusUpdates());
	}

	@Test
	public void facebookCancelClosesWithoutPosting() throws Exception {
		List<String> before = Request.statusUpdates();
		FbShare screen = open(FbShare.class, "", "Volume Boost", "For flat hair.");
		screen.findViewById(R.id.btncancel).performClick();
		// Cancel finishes the screen at once; idling afterwards lets any posted work run before
		// checking that nothing was posted.
		assertTrue(screen.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, Request.statusUpdates());
	}
}
