/*
 * Checks the first screen, the home tab host, the language picker, the alarm list, the store
 * locator map, crash mail and analytics trackers, with each test building its own activities
 * through Robolectric. started takes the next intent an activity launched and checks its target,
 * so a test can then build the screen that intent opens. HomeActivity.mTabHost is read statically
 * after each HomeActivity is created. pickLanguage and storedLanguage together check that a pick
 * is written to the "doveprefs" preferences.
 */
package com.elnotor.dovealarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnotor.dovealarm.data.AlarmData;
import com.google.android.gms.maps.SupportMapFragment;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTypeface;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

	/**
	 * Menu buttons in tab order: button i opens the tab tagged i+1, so the hair therapy button
	 * opens "4".
	 */
	static final int[] MENU = { R.id.smileALarmBtn, R.id.hairCareBtn, R.id.hairexpertBtn, R.id.hairTherapyBtn };

	static Intent started(Activity a, Class<?> expected) {
		// Each call consumes one started intent, so calls must follow the order in which the
		// screens were launched.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Picks a language from the picker that the language icon in root opens. */
	static void pickLanguage(View root, int button) {
		root.findViewById(R.id.changeLangBtn).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(button).performClick();
		assertFalse(picker.isShowing());
	}

	String storedLanguage() {
		// Returns null when no language has been picked.
		return RuntimeEnvironment.getApplication().getSharedPreferences("doveprefs", 0).getString("selected_language", null);
	}

	@Test
	public void firstScreenButtonsReachTheirTabs() {
		// Cleared so that the check below proves the first screen sets the low density itself
		// under the default qualifiers.
		AppUtils.CURRENT_DENSITY = 0;
		FirstScreenActivity first = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
		assertEquals(AppUtils.lDPI, AppUtils.CURRENT_DENSITY);
		for (int i = 0; i < MENU.length; i++) {
			first.findViewById(MENU[i]).performClick();
			Intent toHome = started(first, HomeActivity.class);
			// create alone lets the tab host pick its tab from the "index" extra.
			Robolectric.buildActivity(HomeActivity.class, toHome).create();
			assertEquals(String.valueOf(i + 1), HomeActivity.mTabHost.getCurrentTabTag());
		}
	}

	@Test
	@Config(qualifiers = "large")
	public void tabletGetsTheTabletDensity() {
		Robolectric.buildActivity(FirstScreenActivity.class).setup();
		// The large screen qualifier makes the first screen choose the tablet density.
		assertEquals(AppUtils.TAB, AppUtils.CURRENT_DENSITY);
	}

	@Test
	public void arabicIsStoredReopensFirstScreenAndReversesTheTabs() {
		FirstScreenActivity first = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
		pickLanguage(first.getWindow().getDecorView(), R.id.arabicLanguage);
		assertEquals("ar", storedLanguage());
		// Picking a language finishes the first screen and starts it again, and the reopened
		// screen carries the new locale.
		assertTrue(first.isFinishing());
		Intent again = started(first, FirstScreenActivity.class);
		Activity reopened = Robolectric.buildActivity(FirstScreenActivity.class, again).setup().get();
		assertEquals("ar", reopened.getResources().getConfiguration().locale.getLanguage());
		Typeface bold = AppUtils.setTypeface(AppUtils.BOLD_FONT, reopened);
		// The bold font resolves to the Arabic bold font file.
		assertTrue(((ShadowTypeface) Shadow.extract(bold)).getFontDescription().getFamilyName().endsWith("ar_bold.otf"));

		Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("index", "0")).create();
		String order = "";
		// setCurrentTab takes positions, so reading the tags at positions 0 to 4 gives the tab
		// order; "43210" means Arabic reverses it.
		for (int i = 0; i < 5; i++) {
			HomeActivity.mTabHost.setCurrentTab(i);
			order += HomeActivity.mTabHost.getCurrentTabTag();
		}
		assertEquals("43210", order);
	}

	@Test
	public void homeMenuButtonsSwitchTabsAndItsLanguageIconWorks() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("index", "0")).setup().get();
		View menu = home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
		for (int i = MENU.length - 1; i >= 0; i--) {
			menu.findViewById(MENU[i]).performClick();
			assertEquals(String.valueOf(i + 1), HomeActivity.mTabHost.getCurrentTabTag());
		}
		// The home menu's language icon behaves like the first screen's: it stores the pick and
		// restarts at the first screen.
		pickLanguage(menu, R.id.englishLanguage);
		assertEquals("en", storedLanguage());
		assertTrue(home.isFinishing());
		started(home, FirstScreenActivity.class);
	}

	@Test
	public void mainActivityOpensAlarmListWithStoredAlarmsAndAddReachesAlarmTab() {
		ContentValues alarm = new ContentValues();
		alarm.put("alarm_id", "Wake up");
		alarm.put("alarm_days", "2,4");
		alarm.put("alarm_time", "07:30");
		alarm.put("alarm_time_ampm", "1");
		alarm.put("alarm_unlock", "smile");
		alarm.put("alarm_tone", 0);
		alarm.put("alarm_on_off", "on");
		// One stored alarm at 07:30 on days 2 and 4, with the AM/PM flag "1".
		RuntimeEnvironment.getApplication().getContentResolver().insert(AlarmData.CONTENT_URI, alarm);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.img_smile_alarm).performClick();
		AlarmList list = Robolectric.buildActivity(AlarmList.class, started(main, AlarmList.class)).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals(1, rows.getAdapter().getCount());
		// The row is built directly through the adapter instead of being read from laid-out
		// children.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("07:30", ((TextView) row.findViewById(R.id.txtAlarmTime)).getText().toString());
		assertEquals("PM", ((TextView) row.findViewById(R.id.txtAlarmTimeAMPM)).getText().toString());
		assertEquals("Wake up", ((TextView) row.findViewById(R.id.txtAlarmName)).getText().toString());
		// Only Monday and Wednesday are checked, both drawn grey for days 2 and 4.
		assertEquals(Color.GRAY, ((TextView) row.findViewById(R.id.txtMonday)).getCurrentTextColor());
		assertEquals(Color.GRAY, ((TextView) row.findViewById(R.id.txtWendnesday)).getCurrentTextColor());

		list.findViewById(R.id.txt_addAlarm).performClick();
		assertTrue(list.isFinishing());
		Intent toTab = started(list, HomeActivity.class);
		// Index "1" is the alarm tab.
		assertEquals("1", toTab.getStringExtra("index"));

		// ShadowMediaPlayer needs media info for every data source it is given; this one reports a
		// 300 ms clip that prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toTab).setup().get();
		FragmentManager fm = home.getSupportFragmentManager();
		assertTrue(fm.findFragmentById(R.id.realtabcontent) instanceof SetAlarmFragment);
		fm.findFragmentById(R.id.realtabcontent).getView().findViewById(R.id.txt_addAlarm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The add button puts the smile alarm page in place of the set-alarm screen.
		assertTrue(fm.findFragmentById(R.id.realtabcontent) instanceof SmileAlarmPageFragment);

		// Changing tab empties the back stack.
		HomeActivity.mTabHost.setCurrentTabByTag("0");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, fm.getBackStackEntryCount());
		assertTrue(fm.findFragmentById(R.id.realtabcontent) instanceof HomeMenusFragment);
	}

	@Test
	public void emptyAlarmListShowsTheSmilieAndGoesBack() {
		AlarmList list = Robolectric.buildActivity(AlarmList.class).setup().get();
		// With no stored alarms, the smiley image shows and the list gets no adapter.
		assertEquals(View.VISIBLE, list.findViewById(R.id.smilieImg).getVisibility());
		assertNull(((ListView) list.findViewById(R.id.list)).getAdapter());
		list.findViewById(R.id.txt_alarm_list).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void storeLocatorShowsTheMapWithMyLocationOn() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Hosted in a plain FragmentActivity so that only the fragment's own setup is exercised.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StoreLocatorFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		SupportMapFragment map = (SupportMapFragment) host.getSupportFragmentManager().findFragmentById(R.id.map);
		assertTrue(map.getView().isShown());
		assertTrue(map.getMap().isMyLocationEnabled());
		assertFalse(map.getMap().getUiSettings().isZoomControlsEnabled());
	}

	@Test
	public void silentCrashReportStartsAnEmailToTheConfiguredAddress() throws Exception {
		// ACRA keeps its first Application for the whole JVM; start it again with this test's one.
		ReflectionHelpers.setStaticField(ACRA.class, "mApplication", null);
		Application app = RuntimeEnvironment.getApplication();
		app.onCreate();
		ACRA.getErrorReporter().handleSilentException(new IllegalStateException("silent"));
		Intent mail = null;
		// The mail may start after handleSilentException returns, so the loop polls for up to 100
		// × 50 ms = 5 s.
		for (int i = 0; i < 100 && mail == null; i++) {
			Thread.sleep(50);
			mail = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "crash-reports@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The mail text must include the exception's message.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("silent"));
	}

	@Test
	public void trackersAreOnePerName() {
		DoveApplicationClass app = DoveApplicationClass.getInstance();
		// Asking twice for one name returns the same tracker, while another name gets a different
		// one.
		assertSame(app.getTracker(AppUtils.TrackerName.APP_TRACKER), app.getTracker(AppUtils.TrackerName.APP_TRACKER));
		assertNotSame(app.getTracker(AppUtils.TrackerName.APP_TRACKER), app.getTracker(AppUtils.TrackerName.GLOBAL_TRACKER));
	}
}
