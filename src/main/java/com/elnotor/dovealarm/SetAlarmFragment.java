/*
 * Shows the saved alarms from the AlarmData content provider as a list and lets the user add,
 * edit, delete and switch each one on or off. gettingDatafrmDbandStoretoArray refills the shared
 * alarm_list with one string map per row. updatingListAfterDeteleRecord then builds a new adapter
 * on that list and swaps between the list and the empty-state smiley; it runs on every resume and
 * after each confirmed delete. Each row writes the AppUtils edit fields before opening
 * SmileAlarmPageFragment, and its toggle schedules or cancels AlarmReceiver broadcasts through
 * AlarmManager. Those pending broadcasts are keyed by the row's timestamp as request code, plus
 * the weekday number for repeating days.
 */
package com.elnotor.dovealarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elnotor.dovealarm.data.AlarmData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class SetAlarmFragment extends Fragment {

	ListView list;
	/**
	 * One map per database row, held by this fragment and handed by reference to each LazyAdapter,
	 * so row listeners reading alarm_list and the adapter's data see the same entries.
	 */
	ArrayList<HashMap<String, String>> alarm_list = new ArrayList<HashMap<String, String>>();

	LazyAdapter adapter;
	TextView txt_addAlarm;
	ImageView alam_delete_btn, smilie;
	View back_txt;
	/**
	 * Set only by setAlarm; the cancel paths use SmileAlarmPageFragment's static alarmManager
	 * instead.
	 */
	private AlarmManager alarmManager;
	/**
	 * Timestamp of the row whose toggle changed last, parsed from its alarm_timestamp string.
	 */
	int mTimestamps;

	/**
	 * Timestamp of the row picked for deletion; stopAlarm reads it, so the delete click must set
	 * it before stopAlarm runs.
	 */
	int timestamps;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.alarm_list, null);

		// Reports one screen view to the app tracker each time the view is created.
		Tracker t = DoveApplicationClass.getInstance().getTracker(AppUtils.TrackerName.APP_TRACKER);
		t.setScreenName("Set Alarm Screen");

		t.send(new HitBuilders.AppViewBuilder().build());

		
		Log.e("SetAlarmFragment", "onCreateView");

		// Loads the rows before the adapter is built, so the count checked below already reflects
		// the database.
		gettingDatafrmDbandStoretoArray();

		back_txt = view.findViewById(R.id.back_txt);
		smilie = (ImageView) view.findViewById(R.id.smilieImg);
		list = (ListView) view.findViewById(R.id.list);
		adapter = new LazyAdapter(getActivity(), alarm_list);

		AppUtils.LOG("COUNT ADTER" + adapter.getCount());

		// With no rows the smiley is shown instead of the back text; the adapter is still attached
		// just below in either case.
		if (adapter.getCount() > 0) {
			list.setAdapter(adapter);
			smilie.setVisibility(View.GONE);
			back_txt.setVisibility(View.VISIBLE);

		} else {
			smilie.setVisibility(View.VISIBLE);
			back_txt.setVisibility(View.GONE);
		}

		list.setItemsCanFocus(true);
		list.setAdapter(adapter);

		txt_addAlarm = (TextView) view.findViewById(R.id.txt_addAlarm);

		txt_addAlarm.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT, getActivity()));

		txt_addAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clears every edit field and the chosen days so the page opens for a new alarm
				// rather than the one last edited.
				AppUtils.to_update_alarm_name = null;
				AppUtils.to_update_alarm_days = null;
				AppUtils.to_update_alarm_time = null;
				AppUtils.to_update_alarm_time_ampm = null;
				AppUtils.to_update_alarm_tone = null;
				AppUtils.seletedItems.clear();
				AppUtils.for_edit = false;

				Fragment smileAlarmPageFragment = new SmileAlarmPageFragment(true);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.add(R.id.realtabcontent, smileAlarmPageFragment);
				ft.addToBackStack(null);
				// The pop is queued before this commit, so the current top back-stack entry is
				// removed before the new page is added.
				getFragmentManager().popBackStack();
				ft.commit();
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.e("SetAlarmFragment", "onActvityCreated");

	}

	/**
	 * Re-reads the database and attaches a fresh adapter, so a deleted row disappears and the
	 * smiley shows once the last row is gone.
	 */
	public void updatingListAfterDeteleRecord() {

		gettingDatafrmDbandStoretoArray();

		adapter = new LazyAdapter(getActivity(), alarm_list);

		list.setAdapter(adapter);
		if (adapter.getCount() > 0) {
			smilie.setVisibility(View.GONE);
			back_txt.setVisibility(View.VISIBLE);
		} else {
			smilie.setVisibility(View.VISIBLE);
			back_txt.setVisibility(View.GONE);
		}

	}

	@Override
	public void onResume() {
		// Refreshing on each resume picks up alarms added or changed on the alarm page after it
		// returns here.
		updatingListAfterDeteleRecord();
		super.onResume();

	}

	public void gettingDatafrmDbandStoretoArray() {

		// Cleared first so repeated loads replace the entries rather than append duplicates; with
		// no cursor or no rows the list stays empty.
		alarm_list.clear();

		Cursor cursor = getActivity().getContentResolver().query(
				AlarmData.CONTENT_URI, null, null, null, null);

		if (cursor != null) {

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					HashMap<String, String> alarm_hash = new HashMap<String, String>();

					AlarmData alarmData = new AlarmData();

					alarmData.populateData(cursor);

					alarm_hash.put("_id", alarmData._id);
					// The alarm_name key holds the row's alarm_id column; update and delete later
					// match alarm_id=? against this value.
					alarm_hash.put("alarm_name", alarmData.alarm_id);
					alarm_hash.put("alarm_time", alarmData.alarm_time);
					alarm_hash.put("alarm_time_ampm",
							alarmData.alarm_time_ampm);
					alarm_hash.put("alarm_days", alarmData.alarm_days);
					alarm_hash.put("alarm_tone", alarmData.alarm_tone);
					alarm_hash.put("alarm_timestamp",
							alarmData.alarm_timestamp);
					alarm_hash.put("alarm_on_off",
							alarmData.alarm_on_off);

					alarm_list.add(alarm_hash);

				} while (cursor.moveToNext());
			}
			// Closed only when the query returned a cursor.
			cursor.close();
		}

	}

	/**
	 * Binds each alarm map to an alarm_list_row view and wires its edit, toggle and delete
	 * actions.
	 */
	public class LazyAdapter extends BaseAdapter {
		private Activity activity;
		private ArrayList<HashMap<String, String>> data;
		private LayoutInflater inflater = null;

		public LazyAdapter(Activity a,
				ArrayList<HashMap<String, String>> alarms) {
			activity = a;
			data = alarms;

			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {
			return data.size();
		}

		/**
		 * Returns the position itself rather than the map; listeners index data or alarm_list by
		 * position instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;
			// Rows are recycled, so everything below is set again on each call, including all
			// listeners, the toggle state and the day colours.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.alarm_list_row, null);

			}

			vi.setClickable(true);
			vi.setFocusable(true);

			vi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Copies this row's values into the static edit fields read by the alarm page;
					// a non-numeric tone throws NumberFormatException. The row's stored days replace
					// any chosen for an earlier alarm, so saving keeps them and schedules them again.
					AppUtils.for_edit = true;
					AppUtils.seletedItems.clear();
					for (String day : alarm_list.get(position).get("alarm_days").split(","))
						if (day.length() > 0) AppUtils.seletedItems.add(Integer.valueOf(day));

					AppUtils.to_update_alarm_name = alarm_list.get(position).get(
							"alarm_name");

					AppUtils.to_update_alarm_time = alarm_list.get(position).get(
							"alarm_time");
					AppUtils.to_update_alarm_time_ampm = alarm_list.get(position).get(
							"alarm_time_ampm");
					AppUtils.to_update_alarm_days = alarm_list.get(position).get(
							"alarm_days");
					AppUtils.to_update_alarm_tone = alarm_list.get(position).get(
							"alarm_tone");

					System.out.println("AppUtils.to_update_alarm_tone "
							+ AppUtils.to_update_alarm_tone);

					SmileAlarmPageFragment.alarmTonePosition = Integer
							.parseInt(AppUtils.to_update_alarm_tone);

					// Added on top with a back-stack entry, so Back returns to this list, whose
					// onResume then reloads the rows.
					Fragment smileAlarmPageFragment = new SmileAlarmPageFragment();
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					ft.add(R.id.realtabcontent, smileAlarmPageFragment);
					ft.addToBackStack(null);
					ft.commit();

				}
			});

			// The fragment field is overwritten for each row; the delete listener below is
			// attached to this row's button in the same call.
			alam_delete_btn = (ImageView) vi.findViewById(R.id.alam_delete_btn);

			ToggleButton on_off_alaram = (ToggleButton) vi
					.findViewById(R.id.on_off_alaram);
			System.out.println("ALARAM_STATE_ON "
					+ data.get(position).get("alarm_on_off"));
			// A recycled row still carries the listener of its previous position
			on_off_alaram.setOnCheckedChangeListener(null);
			// The checked state is restored while no listener is attached, so binding a row does
			// not reschedule, cancel or write to the database.
			if (data.get(position).get("alarm_on_off")
					.equals(AppUtils.ALARAM_STATE_ON))
				on_off_alaram.setChecked(true);
			else
				on_off_alaram.setChecked(false);

			on_off_alaram
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							// The timestamp becomes the request-code base that setAlarm and the
							// cancel loop below share.
							mTimestamps = Integer.parseInt(alarm_list.get(
									position).get(
									"alarm_timestamp"));
							ContentValues values = new ContentValues();
							System.out
									.println("ALARAM_STATE_ON alarmManager"
											+ SmileAlarmPageFragment.alarmManager);
							if (isChecked) {
								values.put("alarm_on_off",
										AppUtils.ALARAM_STATE_ON);

								// alarm_time is stored as hour:minute in 24-hour form; "07:30"
								// gives hour 7, minutes 30 for setAlarm.
								String[] separated = data
										.get(position)
										.get("alarm_time")
										.split(":");
								separated[0] = separated[0].trim();
								separated[1] = separated[1].trim();

								int hour = Integer.parseInt(separated[0]);
								int minutes = Integer.parseInt(separated[1]);

								setAlarm(hour, minutes,
										mTimestamps, data.get(position).get("alarm_days"));

							} else {

								Intent intent = new Intent(getActivity(),
										AlarmReceiver.class);
								// FLAG_NO_CREATE returns null when no broadcast with this request
								// code and receiver is pending, so there is nothing to cancel in
								// that case. A repeating alarm's days use the timestamp plus the day.
								for (int day = 0; day <= 7; day++) {
								// Lookup matches the receiver intent, not its extras, so request
								// codes from the timestamp to the timestamp plus 7 cover the
								// single alarm (day 0) and every weekday code.
								PendingIntent displayIntent = PendingIntent
										.getBroadcast(getActivity(),
												mTimestamps + day, intent,
												PendingIntent.FLAG_NO_CREATE);

								if (displayIntent != null) {
									SmileAlarmPageFragment.alarmManager = (AlarmManager) getActivity()
											.getSystemService(
													Context.ALARM_SERVICE);

									SmileAlarmPageFragment.alarmManager
											.cancel(displayIntent);
									displayIntent.cancel();

								}
								}
								System.out.println("ALARM_ON_OFF");
								values.put("alarm_on_off",
										AppUtils.ALARAM_STATE_OFF);

							}

							System.out
									.println("ALARM_ON_OFF VALUE"
											+ values.get("alarm_on_off"));

							// Runs in both branches and matches on the row's alarm_id, so the
							// database state follows the toggle either way.
							int affectedRows = getActivity()
									.getContentResolver()
									.update(AlarmData.CONTENT_URI,
											values,
											"alarm_id=?",
											new String[] { data.get(position).get(
													"alarm_name") });

							System.out
									.println("ALARM_ON_OFF VALUE"
											+ values.get("alarm_on_off")
											+ " affected "
											+ affectedRows
											+ "__ID "
											+ data.get(position)
													.get("_id"));

						}
					});

			TextView txtAlarmTime = (TextView) vi
					.findViewById(R.id.txtAlarmTime);
			txtAlarmTime.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));
			TextView txtAlarmTimeAMPM = (TextView) vi
					.findViewById(R.id.txtAlarmTimeAMPM);
			txtAlarmTimeAMPM
					.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));
			TextView txtAlarmName = (TextView) vi
					.findViewById(R.id.txtAlarmName);
			txtAlarmName.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));

			TextView txtSunday = (TextView) vi.findViewById(R.id.txtSunday);
			txtSunday.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));

			TextView txtMonday = (TextView) vi.findViewById(R.id.txtMonday);
			txtMonday.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));

			TextView txtTuesday = (TextView) vi.findViewById(R.id.txtTuesday);
			txtTuesday.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));

			TextView txtWendnesday = (TextView) vi
					.findViewById(R.id.txtWendnesday);
			txtWendnesday
					.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));

			TextView txtThursday = (TextView) vi.findViewById(R.id.txtThursday);
			txtThursday.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));

			TextView txtFriday = (TextView) vi.findViewById(R.id.txtFriday);
			txtFriday.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));

			TextView txtSaturday = (TextView) vi.findViewById(R.id.txtSaturday);
			txtSaturday
					.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));

			// The text set next is replaced below by the zero-padded 12-hour form.
			HashMap<String, String> alarm = data.get(position);
			txtAlarmTime.setText(alarm.get("alarm_time"));

			System.out.println("alarm.get(alarm_time)"
					+ alarm.get("alarm_time"));

			String[] separated = alarm.get("alarm_time")
					.split(":");

			separated[0] = separated[0].trim();
			separated[1] = separated[1].trim();
			int hrs = Integer.parseInt(separated[0]);
			int min = Integer.parseInt(separated[1]);

			String hrss, mins;
			// Hours above 12 drop by 12: "14:05" shows as "02:05", "9:3" as "09:03", while "12:30"
			// and "0:15" keep their hour as "12:30" and "00:15".
			if (Integer.parseInt(separated[0]) > 12) {

				hrs = Integer.parseInt(separated[0]) - 12;

				if (hrs < 10)
					hrss = "0" + hrs;
				else
					hrss = hrs + "";

				if (min < 10)
					mins = "0" + min;
				else
					mins = min + "";

				txtAlarmTime.setText(hrss + ":" + mins);

			} else {

				if (hrs < 10)
					hrss = "0" + hrs;
				else
					hrss = hrs + "";

				if (min < 10)
					mins = "0" + min;
				else
					mins = min + "";

				txtAlarmTime.setText(hrss + ":" + mins);

			}

			// An alarm_time_ampm of "0" shows the am string; any other value shows pm.
			if (alarm.get("alarm_time_ampm").equals("0"))
				txtAlarmTimeAMPM.setText(getResources()
						.getString(R.string.am));
			else
				txtAlarmTimeAMPM.setText(getResources().getString(R.string.pm));

			txtAlarmName.setText(alarm.get("alarm_name"));

			// Digits 1 to 7 stand for Sunday to Saturday, the same numbering as
			// Calendar.DAY_OF_WEEK; each day present in the string is greyed, the others keep the
			// layout's pale colour.
			String alarm_days = alarm.get("alarm_days");
			for (TextView day : new TextView[] { txtSunday, txtMonday, txtTuesday, txtWendnesday, txtThursday, txtFriday, txtSaturday })
				day.setTextColor(getResources().getColor(R.color.light_blue_am_pm));
			// Each day is one digit in the comma list, so a substring test finds it; "2,6" greys
			// Monday and Friday.
			if (alarm_days.contains("1"))
				txtSunday.setTextColor(Color.GRAY);

			if (alarm_days.contains("2"))
				txtMonday.setTextColor(Color.GRAY);

			if (alarm_days.contains("3"))
				txtTuesday.setTextColor(Color.GRAY);

			if (alarm_days.contains("4"))
				txtWendnesday.setTextColor(Color.GRAY);

			if (alarm_days.contains("5"))
				txtThursday.setTextColor(Color.GRAY);

			if (alarm_days.contains("6"))
				txtFriday.setTextColor(Color.GRAY);

			if (alarm_days.contains("7"))
				txtSaturday.setTextColor(Color.GRAY);

			alam_delete_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Captured before the dialog so the name to delete does not depend on the
					// list, which is reloaded after the delete.
					final String alarm_name = alarm_list.get(position).get(
							"alarm_name");

					timestamps = Integer.parseInt(alarm_list.get(position).get(
							"alarm_timestamp"));

					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ContentResolver cr = getActivity()
										.getContentResolver();
								// Removes every row whose alarm_id equals the captured value, then
								// refreshes the list and cancels the pending broadcast.
								cr.delete(AlarmData.CONTENT_URI,
										"alarm_id=?",
										new String[] { alarm_name });

								AppUtils.LOG("Record deleted : " + alarm_name);

								updatingListAfterDeteleRecord();
								stopAlarm();

								break;

							case DialogInterface.BUTTON_NEGATIVE:
								break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle(getResources().getString(
							R.string.app_name));
					builder.setMessage("Do you want to delete alarm ?")
							.setPositiveButton("Yes", dialogClickListener)
							.setNegativeButton("No", dialogClickListener)
							.show();

				}
			});

			return vi;
		}

	}

	/**
	 * Cancels the broadcast whose request code equals timestamps, which is the code setAlarm uses
	 * for an alarm without repeat days. With no matching broadcast nothing happens; when the
	 * shared manager is null, only the PendingIntent itself is cancelled.
	 */
	public void stopAlarm() {

		Intent intent = new Intent(getActivity(), AlarmReceiver.class);
		PendingIntent displayIntent = PendingIntent.getBroadcast(
				getActivity(), timestamps, intent,
				PendingIntent.FLAG_NO_CREATE);

		if (displayIntent != null) {

			if (SmileAlarmPageFragment.alarmManager != null) {
				SmileAlarmPageFragment.alarmManager.cancel(displayIntent);
			}
			displayIntent.cancel();

		}

		AppUtils.LOG("Stop/Cancel alarm successfully");

	}

	/**
	 * Schedules a single wake-up broadcast to AlarmReceiver at hour:minutes on today's date or
	 * tomorrow's, with the timestamp as both request code and extra. With repeat days, each day
	 * gets its weekly broadcast back instead, with the timestamp plus the day as request code.
	 */
	private void setAlarm(int hour, int minutes,
			int timestamp, String days) {

		Intent intent = new Intent(getActivity(), AlarmReceiver.class);

		Calendar calendar1 = Calendar.getInstance();
		int hrs_sys = calendar1.get(Calendar.HOUR_OF_DAY);

		// A time already past today means the alarm goes off tomorrow
		if (hour < hrs_sys || hour == hrs_sys && minutes <= calendar1.get(Calendar.MINUTE)) {
			System.out.println("Hours -->" + hour);
			calendar1.add(Calendar.DAY_OF_MONTH, 1);
		}

		calendar1.set(Calendar.HOUR_OF_DAY, hour);
		calendar1.set(Calendar.MINUTE, minutes);
		calendar1.set(Calendar.SECOND, 0);

		// Every broadcast built from this intent carries the same timestamp extra, whether it is
		// scheduled once or weekly.
		intent.putExtra("timestamp", timestamp);

		alarmManager = (AlarmManager) getActivity().getSystemService(
				Context.ALARM_SERVICE);

		if (days.length() > 0) {
			for (String day : days.split(",")) {
				// Each day starts from a copy with the target time, moved to that weekday within
				// the same week and pushed a week ahead if already past. With timestamp 1000 and
				// days "2,4" the request codes are 1002 and 1004, each repeating every seven days.
				Calendar weekly = (Calendar) calendar1.clone();
				weekly.set(Calendar.DAY_OF_WEEK, Integer.parseInt(day));
				if (weekly.getTimeInMillis() <= System.currentTimeMillis())
					weekly.add(Calendar.DAY_OF_MONTH, 7);
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, weekly.getTimeInMillis(),
						AlarmManager.INTERVAL_DAY * 7, PendingIntent.getBroadcast(getActivity(),
								timestamp + Integer.parseInt(day), intent, PendingIntent.FLAG_UPDATE_CURRENT));
			}
			// With repeat days, no one-shot broadcast is scheduled under the bare timestamp.
			return;
		}

		// FLAG_UPDATE_CURRENT reuses an existing broadcast with this request code and replaces its
		// extras, so re-enabling an alarm re-arms the same PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				getActivity(), timestamp, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar1.getTimeInMillis(),
				pendingIntent);
	}

}
