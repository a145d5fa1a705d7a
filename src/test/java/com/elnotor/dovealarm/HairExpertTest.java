/*
 * Exercises HairExpertFragment, tag "3", inside a bare FragmentActivity whose content is a
 * FrameLayout carrying the tab host's realtabcontent id, loading from ContentServer at HDPI. setUp
 * fetches the served experts document, so assertions compare the screen to what the server sent.
 * openTab replaces the fragment and idles the main looper until every expert image holds a
 * drawable, and waitFor polls with a 30 s limit. Tests cover listing from the server and then from
 * the provider, the SMS and email intents, refetching on a changed timestamp, the details and tips
 * screens, failed requests, and duplicate or empty tip rows read through Stepping.
 */
package com.elnotor.dovealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnotor.dovealarm.data.DoveAlarmContentProvider;
import com.elnotor.dovealarm.data.HairExpertsData;
import com.nostra13.universalimageloader.core.ImageLoader;

import example.content.ContentServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tab "3" against the content stand-in: experts, contact buttons, an expert's details and tips. */
@RunWith(RobolectricTestRunner.class)
public class HairExpertTest {

	FragmentActivity activity;
	JSONObject served;
	JSONArray experts;

	@Before
	public void setUp() throws Exception {
		ContentServer.start();
		// Image URLs depend on this static density, and it is fixed so every run fetches the same
		// paths.
		AppUtils.CURRENT_DENSITY = AppUtils.HDPI;
		try (InputStream in = new URL(AppUtils.HAIR_EXPERT_URL).openStream()) {
			// The first #data entry carries the page description, the contact details and the
			// expert_detail list.
			served = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("#data").getJSONObject(0);
		}
		experts = served.getJSONArray("expert_detail");
		// A plain FragmentActivity rather than HomeActivity, so only the fragment under test is
		// created.
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout tabContent = new FrameLayout(activity);
		// The fragment is placed into a container with this id, matching the tab host.
		tabContent.setId(R.id.realtabcontent);
		activity.setContentView(tabContent);
	}

	/** Opens tab "3" as the tab host does and waits until every expert's picture has arrived. */
	LinearLayout openTab() throws Exception {
		// Each call commits a new fragment instance under the same tag, so every call is a fresh
		// visit with its own load.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, new HairExpertFragment(), "3").commit();
		shadowOf(Looper.getMainLooper()).idle();
		final LinearLayout row = (LinearLayout) activity.findViewById(R.id.hairexpertlinearlayout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// done starts false with no children, so an empty row keeps waiting until the
				// expert views arrive.
				boolean done = row.getChildCount() > 0;
				for (int i = 0; i < row.getChildCount(); i++) {
					// Every child is treated as an ImageView, and every one must hold a drawable.
					done &= ((ImageView) row.getChildAt(i)).getDrawable() != null;
				}
				return done;
			}
		});
		return row;
	}

	static void waitFor(Callable<Boolean> shown) throws Exception {
		// The 30 s budget is checked only while the condition is still false, and the assertion
		// fails the test with "timed out" once it is exceeded.
		long end = System.currentTimeMillis() + 30000;
		while (!shown.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void tabShowsExpertsFromServerThenFromProviderAndContactsThem() throws Exception {
		LinearLayout row = openTab();
		assertEquals(Html.fromHtml(served.getString("description")).toString(), text(activity.getWindow().getDecorView(), R.id.description));
		assertEquals(experts.length(), row.getChildCount());

		// A second visit with an unchanged timestamp lists the stored experts: one removed is gone.
		String removed = experts.getJSONObject(0).getString("expert_id");
		// The row is deleted from the provider while the server still lists it, so its absence on
		// the next visit proves the stored rows were read.
		activity.getContentResolver().delete(HairExpertsData.CONTENT_URI, "expert_id = ?", new String[] { removed });
		row = openTab();
		assertEquals(experts.length() - 1, row.getChildCount());
		// Each child view carries its expert_id as tag, and the remaining rows keep their order.
		assertEquals(experts.getJSONObject(1).getString("expert_id"), row.getChildAt(0).getTag());

		activity.findViewById(R.id.smsBtn).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals("sms:" + served.getString("smsnumber"), sms.getDataString());

		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Compose";
		// Registers a mail app for ACTION_SEND of image/jpeg, so the email button has a target to
		// resolve.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), mail);
		activity.findViewById(R.id.emailBtn).performClick();
		// The button starts a chooser, and the message itself is the chooser's EXTRA_INTENT.
		Intent message = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.mail", message.getPackage());
		assertEquals(served.getString("emailid"), message.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// A changed timestamp downloads the experts again.
		activity.getSharedPreferences("doveprefs", 0).edit().putString(AppUtils.EXPERTS_TIMESTAMP, "old").commit();
		assertEquals(experts.length(), openTab().getChildCount());

		// With no active network, the email button must show the connectivity toast and start
		// nothing.
		shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.emailBtn).performClick();
		assertEquals("Please Check Your Internet Connection and Try Again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void expertDetailsPlayVideoAndListTips() throws Exception {
		LinearLayout row = openTab();
		JSONObject expert = experts.getJSONObject(1);
		// The second child matches experts[1], because a fresh server load keeps the served order.
		row.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View details = activity.getSupportFragmentManager().findFragmentByTag("ExpertDetails").getView();
		assertEquals(expert.getString("expert_title"), text(details, R.id.name));
		assertEquals(expert.getString("qualification"), text(details, R.id.qualification));
		assertEquals(Html.fromHtml(expert.getString("expert_description")).toString(), text(details, R.id.description));

		details.findViewById(R.id.videoThumbLayout).performClick();
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(expert.getString("video_url"), video.getDataString());

		// Without this the tab's loader would fetch the thumbnails; the tips screen then sets up its
		// own, downloading through its DefaultHttpClient.
		ImageLoader.getInstance().destroy();
		details.findViewById(R.id.haircaretipsBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(expert.getString("expert_title"), text(activity.getWindow().getDecorView(), R.id.txtNameofExpert));
		final String[] titles = expert.getString("hair_caretips").split(",");
		final GridView grid = (GridView) activity.findViewById(R.id.grid);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Checks the count first, so cells are only read once all of them exist.
				boolean done = grid.getChildCount() == titles.length;
				for (int i = 0; done && i < titles.length; i++) {
					done &= ((ImageView) grid.getChildAt(i).findViewById(R.id.grid_image)).getDrawable() != null;
				}
				return done;
			}
		});
		String[] dates = expert.getString("tips_added").split(",");
		for (int i = 0; i < titles.length; i++) {
			View cell = grid.getChildAt(i);
			assertEquals(titles[i], ((TextView) cell.findViewById(R.id.grid_text)).getText().toString());
			// The expected label is computed independently: the absolute number of days between
			// the dd-MM-yyyy date and today, so a date three days back gives "3 days ago".
			long days = Math.abs(ChronoUnit.DAYS.between(LocalDate.parse(dates[i], DateTimeFormatter.ofPattern("dd-MM-yyyy")), LocalDate.now()));
			assertEquals(days + " days ago", ((TextView) cell.findViewById(R.id.txt_time)).getText().toString());
		}
		// Clicking cell 1 must open the URL at the same index of tips_url.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(expert.getString("tips_url").split(",")[1], shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void failedRequestsEndTheWaitAndAFailedDownloadIsFetchedAgain() throws Exception {
		// Held in an array so the anonymous selector sees the path changed by the loop.
		final String[] failing = { "TimeStamp/" };
		ProxySelector direct = ProxySelector.getDefault();
		// Requests for the named path go through a proxy that refuses them.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Only URIs whose path contains the current string go to the failing proxy; every
				// other request connects directly.
				return Collections.singletonList(uri.getPath().contains(failing[0]) ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
			}
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			// First the timestamp request fails, then the experts request, and each time the
			// latest dialog must close.
			for (String path : new String[] { "TimeStamp/", "HairTherapy/" }) {
				failing[0] = path;
				activity.getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, new HairExpertFragment(), "3").commit();
				shadowOf(Looper.getMainLooper()).idle();
				waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			}
		} finally {
			// The selector is JVM-wide, so it is restored in finally even when a wait times out.
			ProxySelector.setDefault(direct);
		}
		// With direct connections back, a fresh visit must download and show every expert after
		// the failed attempts.
		assertEquals(experts.length(), openTab().getChildCount());
	}

	/** The provider, whose cursors fail when stepped on endlessly rather than hang the test. */
	public static class Stepping extends DoveAlarmContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Wraps the provider's own cursor; the step counter belongs to each cursor separately.
			return new CursorWrapper(super.query(uri, projection, selection, args, sort)) {
				int steps;
				@Override
				public boolean moveToNext() {
					// The hundredth call fails the assertion, so a read loop that never ends
					// becomes a test failure.
					assertTrue("endless loop", ++steps < 100);
					return super.moveToNext();
				}
			};
		}
	}

	@Test
	public void tipsOfAnExpertStoredTwiceOrWithoutTips() throws Exception {
		openTab();
		// Re-registers the authority with Stepping, so later queries return counting cursors.
		Robolectric.setupContentProvider(Stepping.class, HairExpertsData.CONTENT_URI.getAuthority());
		// The tips screen is opened directly without a click, so the expert is chosen through this
		// static field.
		HairExpertFragment.SELECTED_ID = experts.getJSONObject(1).getString("expert_id");
		String[] expert = { HairExpertFragment.SELECTED_ID };
		Cursor row = activity.getContentResolver().query(HairExpertsData.CONTENT_URI, null, "expert_id = ?", expert, null);
		row.moveToFirst();
		ContentValues copy = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(row, copy);
		row.close();
		// Dropping _ID makes the insert create a new row, so the same expert is stored twice.
		copy.remove(HairExpertsData._ID);
		activity.getContentResolver().insert(HairExpertsData.CONTENT_URI, copy);
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, new HairCareExpertTipsVideosFragment()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		// With two rows for one expert, the tips screen must still show the expert's name and
		// finish reading.
		assertEquals(experts.getJSONObject(1).getString("expert_title"), text(activity.getWindow().getDecorView(), R.id.txtNameofExpert));

		copy.clear();
		// Blanking the tips title for every row of this expert must make the screen show
		// smilieImg.
		copy.put("expert_tipstitle", "");
		activity.getContentResolver().update(HairExpertsData.CONTENT_URI, copy, "expert_id = ?", expert);
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, new HairCareExpertTipsVideosFragment()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.smilieImg).getVisibility());
	}
}
