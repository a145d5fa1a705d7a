/*
 * Drives HomeActivity's hair care tab, tag "2", under Robolectric against ContentServer. Location
 * providers and positions are simulated through the shadow LocationManager. The weekday is forced
 * by moving the default time zone, and the main looper is idled until the tab shows a temperature
 * or closes its progress dialog. Tests cover the tip and weather for each position, the weekend
 * tip, refetching when the stored timestamp differs, closing the dialog when no tip fits or the
 * network fails, dropping location updates on leaving, the know-more link, and the prompt when
 * location is off; restoreZone undoes today() after each test.
 */
package com.elnotor.dovealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.widget.TextView;

import com.elnotor.dovealarm.data.HairCareTipaData;

import example.content.ContentServer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HairCareTest {

	private static final String BASE = "http://appserver.example/sites/all/modules/custommodules/";
	/**
	 * Captured before any test calls today(), so restoreZone can put the real default back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private LocationManager locations;

	@Before
	public void setUp() throws Exception {
		// Called before every test, and the location manager is looked up on the fresh application
		// each time.
		ContentServer.start();
		locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The \A delimiter makes next() return the whole body as one token, newlines included;
			// an empty body would throw NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** Moves the default time zone so that Calendar.getInstance() reads noon on the given day of the week. */
	private static void today(int dayOfWeek) {
		// noon is 12:00 UTC of the current UTC day: now minus its remainder within the day, plus
		// half a day.
		long day = 86400000L, now = System.currentTimeMillis(), noon = now - now % day + day / 2;
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.setTimeInMillis(noon);
		// shift is the number of days forward, 0 to 6, from that noon's weekday to the wanted one;
		// for example, WEDNESDAY (4) wanted on a MONDAY (2) gives 2.
		int shift = (dayOfWeek - utc.get(Calendar.DAY_OF_WEEK) + 7) % 7;
		// With this raw offset the local time now equals UTC noon plus shift days, so Calendar
		// reads noon on the wanted weekday; at 09:00 UTC with shift 0 the offset is +3 hours.
		TimeZone.setDefault(new SimpleTimeZone((int) (noon + shift * day - now), "Test"));
	}

	private static HairCareFragment care(FragmentActivity activity) {
		// Tab fragments are looked up by their tab tag, and "2" is the hair care tab opened
		// through the "index" extra.
		return (HairCareFragment) activity.getSupportFragmentManager().findFragmentByTag("2");
	}

	/** Idles the main looper until the hair care tab shows a temperature or has closed its progress dialog, for up to 10 s. */
	private static HairCareFragment settle(FragmentActivity activity) throws InterruptedException {
		HairCareFragment care = care(activity);
		// 2000 rounds with 5 ms sleeps bound the wait at about 10 s; on timeout the loop returns
		// without failing and leaves detection to the caller's assertions.
		for (int i = 0; i < 2000; i++) {
			ShadowLooper.idleMainLooper();
			// && binds tighter than ||, so the loop stops when a temperature shows, or when the
			// dialog exists and has closed.
			if (care.txtTipsCelsius.getText().length() > 0 || care.pd != null && !care.pd.isShowing())
				break;
			Thread.sleep(5);
		}
		return care;
	}

	private void report(double lat, double lng) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Delivers the fix to every listener registered with the shadow manager, the fragment
		// included once it has requested updates.
		shadowOf(locations).simulateLocation(location);
	}

	/** Opens HomeActivity at the hair care tab with the given location providers and, if lat is given, reports that position. */
	private FragmentActivity open(boolean enabled, Double lat, double lng) throws Exception {
		// Both providers follow the flag, and false for both is the state in which the tab prompts
		// for location settings.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
		Intent home = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("index", "2");
		// setup() carries the activity through create, start and resume, so the tab fragment is
		// attached before the looper is idled.
		FragmentActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		ShadowLooper.idleMainLooper();
		// A null lat leaves the position unreported, for tests that only need the tab opened.
		if (lat != null) {
			report(lat, lng);
			settle(activity);
		}
		return activity;
	}

	private static String text(FragmentActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void weekdayShowsATipWithTheWeatherOfEachReportedPosition() throws Exception {
		today(Calendar.WEDNESDAY);
		JSONArray tips = new JSONObject(get(BASE + "HareCareTips/hairtips.txt")).getJSONArray("#data");
		List<String> descriptions = new ArrayList<String>();
		for (int i = 0; i < tips.length(); i++)
			descriptions.add(Html.fromHtml(tips.getJSONObject(i).getString("description")).toString());
		// The two positions lie near different stations, so the weather shown for them must
		// differ.
		double[][] positions = { { 25.271139, 55.307485 }, { 33.8938, 35.5018 } };
		List<String> shown = new ArrayList<String>();
		for (double[] p : positions) {
			JSONObject weather = new JSONObject(get(BASE + "Weather/CurrentWeahter/CurrentWeahter.php?lat=" + p[0] + "&long=" + p[1]));
			FragmentActivity activity = open(true, p[0], p[1]);
			// The tab appends a degree sign to the server's temperature string.
			assertEquals(weather.getString("current_weather") + "\u00B0", text(activity, R.id.txtTipsCelsius));
			assertEquals(weather.getString("description"), text(activity, R.id.txtTipscelsiusLable));
			// Html.fromHtml is applied the same way to the served HTML descriptions, so they
			// compare equal to the text shown.
			assertTrue(descriptions.contains(text(activity, R.id.txtTipDescription)));
			shown.add(text(activity, R.id.txtTipsCelsius) + text(activity, R.id.txtTipscelsiusLable));
		}
		assertNotEquals(shown.get(0), shown.get(1));
		// After the visits, the provider must hold exactly one stored row per served tip.
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(HairCareTipaData.CONTENT_URI, null, null, null, null);
		assertEquals(tips.length(), cursor.getCount());
		cursor.close();
	}

	@Test
	public void progressClosesWhenNoTipFitsTheWeatherOrTheServerFails() throws Exception {
		today(Calendar.WEDNESDAY);
		// The tab first opens at one position, and then a second position is reported; switching
		// to tab "1" and back makes the tab run again, and its dialog must still close.
		FragmentActivity hot = open(true, 25.2048, 55.2708);
		report(29.3759, 47.9774);
		HomeActivity.mTabHost.setCurrentTabByTag("1");
		HomeActivity.mTabHost.setCurrentTabByTag("2");
		assertFalse(settle(hot).pd.isShowing());
		// HttpURLConnection honours these system properties, so every plain http request goes to
		// loopback port 1, where the connection is expected to fail.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		try {
			FragmentActivity activity = open(true, 25.2048, 55.2708);
			// Checked at once without settling: with the network failing, the dialog must already
			// be closed.
			assertFalse(care(activity).pd.isShowing());
			HomeActivity.mTabHost.setCurrentTabByTag("1");
			HomeActivity.mTabHost.setCurrentTabByTag("2");
			assertFalse(settle(activity).pd.isShowing());
		} finally {
			// Cleared in finally so later tests reach the server directly even when an assertion
			// fails.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void leavingTheTabStopsItsLocationUpdates() throws Exception {
		FragmentActivity activity = open(true, null, 0);
		HairCareFragment care = care(activity);
		// The fragment itself is the LocationListener registered with the manager.
		assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(care));
		HomeActivity.mTabHost.setCurrentTabByTag("1");
		ShadowLooper.idleMainLooper();
		assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(care));
	}

	@Test
	public void knowMoreOpensTheHairTherapyTab() throws Exception {
		FragmentActivity activity = open(true, null, 0);
		activity.findViewById(R.id.txtMoreAboutTherapy).performClick();
		Intent knowMore = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), knowMore.getComponent().getClassName());
		// The link restarts HomeActivity with index "4" instead of switching tabs in place.
		assertEquals("4", knowMore.getStringExtra("index"));
	}

	@Test
	public void fridayAndSaturdayShowTheWeekendTip() throws Exception {
		JSONArray tips = new JSONObject(get(BASE + "HareCareTips/hairtips.txt")).getJSONArray("#data");
		String weekend = null;
		for (int i = 0; i < tips.length(); i++)
			if (tips.getJSONObject(i).getString("title").equals("Weekend only"))
				weekend = Html.fromHtml(tips.getJSONObject(i).getString("description")).toString();
		// Both days must show the same weekend-only tip.
		for (int day : new int[] { Calendar.FRIDAY, Calendar.SATURDAY }) {
			today(day);
			assertEquals(weekend, text(open(true, 25.271139, 55.307485), R.id.txtTipDescription));
		}
	}

	@Test
	public void laterVisitDownloadsTheTipsAgainWhenTheirTimestampChanged() throws Exception {
		today(Calendar.WEDNESDAY);
		int tips = new JSONObject(get(BASE + "HareCareTips/hairtips.txt")).getJSONArray("#data").length();
		String stamp = get(BASE + "TimeStamp/HareCareTips.php").trim();
		FragmentActivity activity = open(true, 25.2048, 55.2708);
		SharedPreferences prefs = activity.getSharedPreferences("doveprefs", Context.MODE_PRIVATE);
		// A stored stamp that differs from the server's makes the tab download the tips again on
		// its next visit.
		prefs.edit().putString(AppUtils.TIPS_TIMESTAMP, "1").commit();
		HomeActivity.mTabHost.setCurrentTabByTag("1");
		HomeActivity.mTabHost.setCurrentTabByTag("2");
		int rows = -1;
		// Polls for up to 200 rounds of 50 ms until all three hold together: the stored stamp
		// equals the server's, the row count equals the served tips, and the dialog is closed;
		// rows starts at -1 so the condition is false before the first query.
		for (int i = 0; i < 200 && !(stamp.equals(prefs.getString(AppUtils.TIPS_TIMESTAMP, "")) && rows == tips && !care(activity).pd.isShowing()); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
			Cursor cursor = activity.getContentResolver().query(HairCareTipaData.CONTENT_URI, null, null, null, null);
			rows = cursor.getCount();
			cursor.close();
		}
		assertEquals(stamp, prefs.getString(AppUtils.TIPS_TIMESTAMP, ""));
		assertEquals(tips, rows);
		assertFalse(care(activity).pd.isShowing());
	}

	@Test
	public void locationOffAsksToOpenTheLocationSettings() throws Exception {
		// With both providers off, no position is reported, and the tab must open the settings
		// dialog instead.
		FragmentActivity activity = open(false, null, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.gps_network_not_enabled), shadowOf(dialog).getMessage().toString());
		assertEquals(activity.getString(R.string.open_location_settings), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The positive button starts the system location settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
