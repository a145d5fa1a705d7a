/*
 * Robolectric tests that open HomeActivity on its alarm tab and use it only through clicks, then
 * check the stored AlarmData rows and the broadcasts scheduled on the shadow AlarmManager. clock
 * moves the JVM default time zone so the local time reads a chosen hour and minute. next computes
 * the expected trigger times in that same zone, and tearDown restores the original zone. setUp
 * clears the static state that the alarm pages share, which would otherwise carry over from one
 * test to the next. Row views come from laying out the ListView by hand.
 */
package com.elnotor.dovealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elnotor.dovealarm.data.AlarmData;
import com.elnotor.dovealarm.smiledetection.MyCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The alarm tab (HomeActivity tab "1") used through its views; the local clock is set by time zone. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTabTest {

	/**
	 * Repeat interval expected for alarms set on chosen weekdays.
	 */
	private static final long WEEK = 7 * AlarmManager.INTERVAL_DAY;
	/**
	 * Captured before any test changes it, for tearDown.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private HomeActivity activity;

	@Before
	public void setUp() {
		AppUtils.for_edit = false;
		AppUtils.seletedItems.clear();
		Arrays.fill(AppUtils.checkedItems, false);
		AppUtils.to_update_alarm_days = null;
		SmileAlarmPageFragment.alarmTonePosition = 0;
		SmileAlarmPageFragment.smileStopSnooze = 0;
		// 1 leaves draw-to-stop off, so alarms store "smile" unless a test turns it on.
		SmileAlarmPageFragment.drawSmileStopSnooze = 1;
		SmileAlarmPageFragment.isSmileToggled = false;
		SmileAlarmPageFragment.isDrawSmileToggled = false;
		SmileAlarmPageFragment.alarmManager = null;
		// Tone previews get a 300 ms duration so the shadow player can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void addsRepeatingAlarmAndAlarmWithOtherToneListsAndSchedulesThem() {
		// Starts at 9:30 local time with no alarms, so the empty-list smilie shows.
		start(9, 30);
		assertEquals(View.VISIBLE, view(R.id.smilieImg).getVisibility());

		click(R.id.txt_addAlarm);
		click(R.id.txtSMValue);
		// Tapping tone 2 and then tone 3 starts two previews in turn, and the second stays chosen.
		clickToggles(2);
		MediaPlayer tried = AlarmToneFragment.mediaPlayer;
		clickToggles(3);
		MediaPlayer chosen = AlarmToneFragment.mediaPlayer;
		assertTrue(chosen.isPlaying());
		click(R.id.txt_alarm_list);
		// a preview is released once another is tapped or the page is left
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(tried).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(chosen).getState());
		// The chosen tone's name replaces the value on the alarm page.
		assertEquals("Sunny Morning", text(R.id.txtSMValue));
		setTime("10", "30", false);
		click(R.id.txt_save);

		click(R.id.txt_addAlarm);
		setTime("07", "31", true);
		click(R.id.txtRepeatValue);
		// Day rows 1 and 3 map to Monday and Wednesday, stored as 2,4, their Calendar day numbers.
		clickToggles(1, 3);
		click(R.id.txt_alarm_list);
		assertEquals(R.drawable.alarm_sel,
				shadowOf(((TextView) view(R.id.txtRepeatValue)).getCompoundDrawables()[0]).getCreatedFromResId());
		click(R.id.txt_save);

		// editing the first alarm right after leaves it without the days chosen for the second
		row(0).performClick();
		idle();
		setTime("10", "45", false);
		click(R.id.txt_save);

		assertEquals(View.GONE, view(R.id.smilieImg).getVisibility());
		View first = row(0), second = row(1);
		assertEquals("10:45 AM", text(first, R.id.txtAlarmTime) + " " + text(first, R.id.txtAlarmTimeAMPM));
		assertEquals("07:31 PM", text(second, R.id.txtAlarmTime) + " " + text(second, R.id.txtAlarmTimeAMPM));
		// Chosen days are drawn gray, so an alarm without days shows no gray day.
		assertNotEquals(Color.GRAY, ((TextView) first.findViewById(R.id.txtMonday)).getCurrentTextColor());
		assertEquals(Color.GRAY, ((TextView) second.findViewById(R.id.txtMonday)).getCurrentTextColor());
		assertEquals(Color.GRAY, ((TextView) second.findViewById(R.id.txtWendnesday)).getCurrentTextColor());
		assertNotEquals(Color.GRAY, ((TextView) second.findViewById(R.id.txtTuesday)).getCurrentTextColor());

		List<ContentValues> rows = rows();
		// The columns are time, AM/PM flag, days, tone, unlock and on/off. 10:45 AM keeps 10:45
		// with flag 0, the empty day list gives the double space, and tone 3 is the one picked.
		assertEquals("10:45 0  3 smile on", describe(rows.get(0)));
		// 7:31 PM is stored as 19:31 with flag 1, and this alarm kept tone 0.
		assertEquals("19:31 1 2,4 0 smile on", describe(rows.get(1)));
		// A one-shot alarm has interval 0.
		assertAlarm(next(0, 10, 45), 0, alarmsFor(rows.get(0)));
		List<ScheduledAlarm> repeating = alarmsFor(rows.get(1));
		assertEquals(2, repeating.size());
		// Each weekday gets its own request code, so the two PendingIntents do not replace each
		// other.
		assertNotEquals(shadowOf(repeating.get(0).operation).getRequestCode(),
				shadowOf(repeating.get(1).operation).getRequestCode());
		assertAlarm(next(Calendar.MONDAY, 19, 31), WEEK, repeating);
		assertAlarm(next(Calendar.WEDNESDAY, 19, 31), WEEK, repeating);

		// Switching off cancels both weekday alarms, and switching on schedules both again.
		second.findViewById(R.id.on_off_alaram).performClick();
		idle();
		assertEquals(0, alarmsFor(rows.get(1)).size());
		second.findViewById(R.id.on_off_alaram).performClick();
		idle();
		assertAlarm(next(Calendar.MONDAY, 19, 31), WEEK, alarmsFor(rows.get(1)));
		assertAlarm(next(Calendar.WEDNESDAY, 19, 31), WEEK, alarmsFor(rows.get(1)));

		// the repeating alarm's row reused for the alarm without days shows no day chosen
		ListView list = (ListView) view(R.id.list);
		// second is passed as the convertView.
		View reused = list.getAdapter().getView(0, second, list);
		assertNotEquals(Color.GRAY, ((TextView) reused.findViewById(R.id.txtMonday)).getCurrentTextColor());
	}

	@Test
	public void duplicateIsRejectedEditChangesRowToggleCancelsAndSchedulesDeleteRemoves() {
		start(9, 30);
		click(R.id.txt_addAlarm);
		setTime("10", "30", false);
		click(R.id.txt_save);
		click(R.id.txt_addAlarm);
		setTime("10", "30", false);
		click(R.id.txt_save);
		// A second alarm at the same time raises the duplicate dialog and adds neither a row nor a
		// broadcast.
		assertEquals(activity.getString(R.string.duplicate),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(1, rows().size());
		assertEquals(1, shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		click(R.id.txt_alarm_list);

		row(0).performClick();
		idle();
		// The edit page opens on the stored hour.
		assertEquals("10", text(R.id.txtHourTime));
		setTime("11", "45", true);
		click(R.id.txt_save);
		assertEquals("11:45 PM", text(row(0), R.id.txtAlarmTime) + " " + text(row(0), R.id.txtAlarmTimeAMPM));
		ContentValues alarm = rows().get(0);
		// 11:45 PM becomes 23:45 with flag 1.
		assertEquals("23:45 1  0 smile on", describe(alarm));
		assertAlarm(next(0, 23, 45), 0, alarmsFor(alarm));

		ToggleButton onOff = (ToggleButton) row(0).findViewById(R.id.on_off_alaram);
		assertTrue(onOff.isChecked());
		onOff.performClick();
		idle();
		assertEquals(0, alarmsFor(alarm).size());
		// The toggle writes off or on to the row, as well as cancelling or rescheduling the
		// broadcast.
		assertEquals("off", rows().get(0).getAsString("alarm_on_off"));
		onOff.performClick();
		idle();
		assertAlarm(next(0, 23, 45), 0, alarmsFor(alarm));
		assertEquals("on", rows().get(0).getAsString("alarm_on_off"));

		row(0).findViewById(R.id.alam_delete_btn).performClick();
		// Confirming the delete dialog removes the row and its broadcast, and the empty-list
		// smilie returns.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, rows().size());
		assertEquals(0, alarmsFor(alarm).size());
		assertEquals(View.VISIBLE, view(R.id.smilieImg).getVisibility());
	}

	@Test
	public void editRejectedAsDuplicateThenSavedAtAnotherTimeAndAlarmEarlierThisHourSwitchedOnAgain() {
		start(9, 30);
		// At 9:30, 9:10 AM has passed, so its alarm belongs to tomorrow.
		add("09", "10", false);
		add("11", "30", false);
		row(1).performClick();
		idle();
		setTime("09", "10", false);
		// Moving the second alarm onto the first one's time is refused. The edit stays open, so
		// the next setTime and save act on the same alarm.
		click(R.id.txt_save);
		setTime("11", "45", false);
		click(R.id.txt_save);
		List<ContentValues> rows = rows();
		assertEquals(2, rows.size());
		assertEquals("11:45", rows.get(1).getAsString("alarm_time"));

		ToggleButton onOff = (ToggleButton) row(0).findViewById(R.id.on_off_alaram);
		// Switching off and on again must reschedule the past 9:10 alarm for the next day.
		onOff.performClick();
		onOff.performClick();
		idle();
		assertAlarm(next(0, 9, 10), 0, alarmsFor(rows.get(0)));
	}

	@Test
	public void drawTurnedOnAfterSmilePageAndUnsavedEditIsStoredAsDraw() {
		start(9, 30);
		add("10", "30", false);
		// The first alarm is opened for edit and left unsaved, yet the later save still adds a
		// second row.
		row(0).performClick();
		idle();
		click(R.id.txt_alarm_list);
		click(R.id.txt_addAlarm);
		click(R.id.rel_smile);
		assertTrue(top() instanceof SmileToStopDemoFragment);
		click(R.id.imgDemo);
		// The smile demo starts MyCamera with IS_DEMO "true".
		Intent demo = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyCamera.class.getName(), demo.getComponent().getClassName());
		assertEquals("true", demo.getStringExtra(AppUtils.IS_DEMO));
		click(R.id.backTxt);
		click(R.id.rel_draw_smile);
		Fragment draw = top();
		assertTrue(draw instanceof DrawSmileToStopDemoFragment);
		ToggleButton enable = (ToggleButton) view(R.id.toggleBtn);
		// setUp left drawSmileStopSnooze at 1, so the toggle starts off.
		assertFalse(enable.isChecked());
		click(R.id.toggleBtn);
		click(R.id.imgDemo);
		Fragment gesture = top();
		assertEquals("true", gesture.getArguments().getString(AppUtils.IS_DEMO));
		// In demo mode, stop only pops the gesture page and returns to the draw settings page.
		click(R.id.stopalarm);
		assertFalse(gesture.isAdded());
		assertTrue(draw.isAdded());
		draw.getView().findViewById(R.id.backTxt).performClick();
		idle();
		assertTrue(top() instanceof SmileAlarmPageFragment);
		click(R.id.txt_save);
		// The earlier alarm keeps smile. The new one is stored as draw because the toggle set
		// drawSmileStopSnooze to 0.
		assertEquals("smile", rows().get(0).getAsString("alarm_unlock"));
		assertEquals("draw", rows().get(1).getAsString("alarm_unlock"));
	}

	@Test
	public void twelveOClockAndAmPmTimesAreStoredAndScheduledOnTheirNextOccurrence() {
		start(12, 20);
		// At 12:20, 3:05 PM is later today.
		add("03", "05", true);
		// 12:10 AM is stored with hour 0 and falls after midnight, tomorrow.
		add("12", "10", false);
		long[] at = { next(0, 15, 5), next(0, 0, 10), 0, 0 };
		// The clock moves to 15:00 before the next two alarms, so both are due tomorrow.
		clock(15, 0);
		add("08", "00", false);
		add("12", "30", true);
		at[2] = next(0, 8, 0);
		at[3] = next(0, 12, 30);
		row(3).performClick();
		idle();
		// The edit page shows 12 for 12:30 PM, and saving it unchanged keeps 12:30.
		assertEquals("12", text(R.id.txtHourTime));
		click(R.id.txt_save);
		List<ContentValues> rows = rows();
		// Minutes are stored without zero padding, for example 15:5 for 3:05 PM.
		String[] stored = { "15:5", "0:10", "8:0", "12:30" };
		for (int i = 0; i < 4; i++) {
			assertEquals(stored[i], rows.get(i).getAsString("alarm_time"));
			assertAlarm(at[i], 0, alarmsFor(rows.get(i)));
		}
	}

	private void start(int hour, int minute) {
		clock(hour, minute);
		// index "1" opens the alarm tab.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("index", "1");
		activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		// Runs the pending fragment transaction so the tab's page is shown.
		idle();
	}

	/** Sets the default time zone so that the local clock reads hour:minute now. */
	private static void clock(int hour, int minute) {
		long day = AlarmManager.INTERVAL_DAY;
		// currentTimeMillis % day is the UTC time of day, and the offset is the difference to the
		// wanted time, wrapped into one day. For example, wanting 9:30 at 20:00 UTC gives (570 -
		// 1200) min mod 1440 = 810 min.
		long offset = Math.floorMod((hour * 60L + minute) * 60000L - System.currentTimeMillis() % day, day);
		// Offsets over half a day are taken the other way, so 810 min becomes -630 min, a zone
		// 10.5 hours behind UTC. A SimpleTimeZone without rules has no daylight saving, so the
		// offset holds. The clock keeps running from the set minute.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Test"));
	}

	/** Next local hour:minute after now, on the given day of the week (0: any day). */
	private static long next(int dayOfWeek, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Adds whole days until the weekday matches, when one is given, and the time is strictly
		// after now. At 9:30, asking for 9:10 on any day gives tomorrow.
		while ((dayOfWeek != 0 && c.get(Calendar.DAY_OF_WEEK) != dayOfWeek) || c.getTimeInMillis() <= System.currentTimeMillis())
			c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	private void add(String hour, String minute, boolean pm) {
		click(R.id.txt_addAlarm);
		setTime(hour, minute, pm);
		click(R.id.txt_save);
	}

	private void setTime(String hour, String minute, boolean pm) {
		// Up arrows step the hour and minute until the text matches, at most one full cycle each.
		// This relies on the arrows wrapping around.
		for (int i = 0; i < 12 && !text(R.id.txtHourTime).equals(hour); i++)
			click(R.id.time_up_arrow1);
		for (int i = 0; i < 60 && !text(R.id.txtMinsTime).equals(minute); i++)
			click(R.id.time_up_arrow2);
		// AM or PM is clicked every time, so the period is always set explicitly.
		click(pm ? R.id.txt_pm : R.id.txt_am);
	}

	private void clickToggles(int... positions) {
		for (int position : positions)
			row((ListView) view(R.id.listView), position).findViewById(R.id.toggleButton2).performClick();
		idle();
	}

	private Fragment top() {
		// The fragment currently in the tab's content area; view, click and text all search from
		// its view.
		return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	private View view(int id) {
		return top().getView().findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		// Idling after each click runs the fragment transactions and posted work that the click
		// triggered.
		idle();
	}

	private String text(int id) {
		return text(top().getView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private View row(int position) {
		return row((ListView) view(R.id.list), position);
	}

	private static View row(ListView list, int position) {
		// The ListView has no real window here, so it is measured and laid out by hand to create
		// its child views, and 2000 px of height fits the rows used. getChildAt then matches the
		// adapter position because the list is at its top.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position);
	}

	private static void idle() {
		// Runs everything queued on the main looper without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<ContentValues> rows() {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		// Rows come back in the provider's default order, which these tests take as insertion
		// order.
		Cursor c = activity.getContentResolver().query(AlarmData.CONTENT_URI, null, null, null, null);
		while (c.moveToNext()) {
			ContentValues row = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(c, row);
			rows.add(row);
		}
		c.close();
		return rows;
	}

	private static String describe(ContentValues row) {
		String s = "";
		for (String key : new String[] { "alarm_time", "alarm_time_ampm", "alarm_days", "alarm_tone", "alarm_unlock", "alarm_on_off" })
			s += (s.isEmpty() ? "" : " ") + row.getAsString(key);
		return s;
	}

	/** The scheduled broadcasts whose "timestamp" extra is the row's alarm_timestamp. */
	private List<ScheduledAlarm> alarmsFor(ContentValues row) {
		List<ScheduledAlarm> found = new ArrayList<ScheduledAlarm>();
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms())
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("timestamp", 0) == row.getAsInteger("alarm_timestamp"))
				found.add(alarm);
		return found;
	}

	/** One of the alarms fires within the expected minute, with the expected repeat interval. */
	private static void assertAlarm(long expected, long interval, List<ScheduledAlarm> alarms) {
		String seen = "";
		for (ScheduledAlarm alarm : alarms) {
			// Accepts a trigger from the expected time up to just under a minute later, with an
			// equal interval. Any alarm that does not match is added to the failure message.
			if (alarm.triggerAtTime - expected >= 0 && alarm.triggerAtTime - expected < 60000 && alarm.interval == interval)
				return;
			seen += " " + new java.util.Date(alarm.triggerAtTime) + "/" + alarm.interval;
		}
		throw new AssertionError("no alarm at " + new java.util.Date(expected) + "/" + interval + ", seen:" + seen);
	}
}
