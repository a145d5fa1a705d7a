/*
 * Drives the screen for creating or editing one alarm. It shows a 12-hour time with arrow buttons
 * and AM/PM labels, and opens separate pages for repeat days, tone and smile or draw unlock mode.
 * On save it writes a row through the AlarmData content provider and schedules AlarmReceiver
 * broadcasts with AlarmManager. Pages pass state through static fields of this class and of
 * AppUtils (edit flag, stored time and days, selected days, unlock choice), so order matters:
 * onCreateView fills the fields from that state, updateData reapplies choices on resume, and the
 * save button runs onTimeSet before saveData. A time already used by another alarm is rejected and
 * not scheduled; otherwise one weekly broadcast per selected day, or a single one-shot broadcast,
 * is set.
 */
package com.elnotor.dovealarm;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elnotor.dovealarm.data.AlarmData;

import java.util.Calendar;
import java.util.Locale;

/**
 * Handles the arrows, AM/PM labels, tone label, unlock rows and save button through one onClick
 * switch on view id; the repeat label and the alarm list link have their own listeners.
 */
public class SmileAlarmPageFragment extends Fragment implements View.OnClickListener {

	/**
	 * Target time for repeating alarms: saveData sets its hour and minute, and the repeat loop
	 * sets its weekday before each setAlarmRepeat call.
	 */
	Calendar calSet;
	/**
	 * Static so the choices survive while other pages replace this fragment and a new instance is
	 * built; saveData and the alarm list link reset all of them to false.
	 */
	public static boolean isSmileToggled = false,isSoundClicked=false,isDrawSmileToggled=false,isDaysClicked=false;
	/**
	 * Unlock choice as a pair kept opposite by updateData: smile selected is 0 and 1, draw
	 * selected is 1 and 0. saveData stores "smile" when smileStopSnooze is 0, so these defaults
	 * select smile.
	 */
	public static int smileStopSnooze = 0;
	public static int drawSmileStopSnooze = 1;
	/**
	 * Set by onTimeSet; while true, onCreateView and updateData show the hour and minute parsed
	 * from time instead of the clock.
	 */
	public static boolean isTimeUpdated =false;

	/**
	 * saveData overwrites this with the current time in milliseconds and uses it as the row's
	 * alarm_id.
	 */
	public static String alarm_name = "";

	/**
	 * Zero-padded 24-hour "HH:mm" string such as "19:05", written by onTimeSet or by onCreateView
	 * from the clock; being static, it carries over between instances.
	 */
	static String time;

	TextView txtSetTimeAMPM; // Show AM/PM on selected time

	TextView   txtRepeatValue, txtSMValue;

	RelativeLayout  img_clock;
	static AlarmManager alarmManager;
	Calendar calendar;
	PendingIntent pendingIntent;

	/**
	 * Set true just before the repeat-day and tone pages are opened.
	 */
	public static boolean isOnResultTime = false;
	LinearLayout  ll_RepeatValue;
	TextView txt_alarm_list;

	BroadcastReceiver mReceiver;
	TextView minsTxt, hoursTxt, txt_am, txt_pm, txt_save;
	private ImageView time_down_arrow1, time_down_arrow2, time_up_arrow1,
			time_up_arrow2;

	AlertDialog.Builder builderSmile;
	AlertDialog.Builder builderSmileDraw;
	AlertDialog dialog,timeDialog;

	/**
	 * Index into AppUtils.getAlarmSounds(), used for the tone label and stored as alarm_tone
	 * unless isNew is true; it must be a valid index into that list.
	 */
	public static int alarmTonePosition = 0;
	private boolean isNew = false;
	/**
	 * Set by saveData when another alarm already uses the chosen time; it stops both the return to
	 * the alarm list and the scheduling.
	 */
	private boolean duplicateEntry = false;
	String AM_PM,am_pm = "1"; //am_pm= 1 for pm, am_pm= 0 for am
	String selected_ringtone = null;

	/**
	 * The framework re-creates fragments through the public no-argument constructor, so such an
	 * instance has isNew false.
	 */
	public SmileAlarmPageFragment(){
		isNew = false;
	}

	/**
	 * With isNew true, the first alarm sound is shown and tone 0 is saved regardless of
	 * alarmTonePosition, until the tone page is opened.
	 */
	public SmileAlarmPageFragment(boolean isNew) {
		this.isNew = isNew;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.smile_alarm_page, null);

		hoursTxt = (TextView) view.findViewById(R.id.txtHourTime);
		// One vertical gradient from dark to lighter blue over the first 55 pixels, mirrored
		// beyond that, shared by the hour and minute digits.
		Shader myShader = new LinearGradient(0, 0, 0, 55, new int[] {
				Color.rgb(35, 39, 85), Color.rgb(24, 101, 166) }, new float[] {
				0, 1 }, Shader.TileMode.MIRROR);

		hoursTxt.getPaint().setShader(myShader);

		hoursTxt.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));
		minsTxt = (TextView) view.findViewById(R.id.txtMinsTime);
		minsTxt.getPaint().setShader(myShader);

		minsTxt.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));

		AppUtils.LOG("--- oncreate view -----");

		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getActivity()
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		time_down_arrow2 = (ImageView) view.findViewById(R.id.time_down_arrow2);
		time_down_arrow1 = (ImageView) view.findViewById(R.id.time_down_arrow1);
		time_up_arrow1 = (ImageView) view.findViewById(R.id.time_up_arrow1);
		time_up_arrow2 = (ImageView) view.findViewById(R.id.time_up_arrow2);
		txt_am = (TextView) view.findViewById(R.id.txt_am);
		txt_pm = (TextView) view.findViewById(R.id.txt_pm);

		txt_am.setOnClickListener(this);
		txt_pm.setOnClickListener(this);
		time_down_arrow2.setOnClickListener(this);
		time_down_arrow1.setOnClickListener(this);
		time_up_arrow1.setOnClickListener(this);
		time_up_arrow2.setOnClickListener(this);
		view.findViewById(R.id.rel_smile).setOnClickListener(this);
		view.findViewById(R.id.rel_draw_smile).setOnClickListener(this);


		TextView txtRepeatTitle = (TextView) view
				.findViewById(R.id.txtRepeatTitle);
		txtRepeatTitle.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));


		TextView txtSMTitle = (TextView) view.findViewById(R.id.txtSMTitle);
		txtSMTitle.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));

		txtSetTimeAMPM = (TextView) view.findViewById(R.id.txtSetTimeAMPM);

		txtSMValue = (TextView) view.findViewById(R.id.txtSMValue);
		txtSMValue.setOnClickListener(this);
		// A new alarm shows the first tone; otherwise the label follows alarmTonePosition.
		if (isNew) {
			txtSMValue.setText(AppUtils.getAlarmSounds().get(0));
		} else {
			txtSMValue.setText(AppUtils.getAlarmSounds().get(alarmTonePosition));
		}
		txtSMValue.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));

		txt_save = (TextView) view.findViewById(R.id.txt_save);
		txt_save.setOnClickListener(this);
		txt_save.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT, getActivity()));

		txtRepeatValue = (TextView) view.findViewById(R.id.txtRepeatValue);
		txtRepeatValue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
					showDialogRepeat();
			}
		});

		txt_alarm_list = (TextView) view.findViewById(R.id.txt_alarm_list);
		txt_alarm_list.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT, getActivity()));

		txt_alarm_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
					// Clears the shared page state, the same reset saveData performs, so the next
					// opening of this screen starts from defaults, then puts the alarm list in
					// place of this page.
					isDaysClicked=false;
					isDrawSmileToggled = false;
					isSmileToggled = false;
					isSoundClicked = false;
					isTimeUpdated =false;
					SmileAlarmPageFragment.smileStopSnooze =0;
					SmileAlarmPageFragment.drawSmileStopSnooze = 1;
					SmileAlarmPageFragment.alarm_name = "";
					Fragment setAlarmFragment = new SetAlarmFragment(); 
					FragmentManager fm = getFragmentManager(); 
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.realtabcontent, setAlarmFragment);
					ft.addToBackStack(null);
					fm.popBackStack();
					ft.hide(SmileAlarmPageFragment.this);
					ft.commit();
					

			}
		});

		img_clock = (RelativeLayout) view.findViewById(R.id.img_clock);

		int hrs,min;
		System.out.println("for edit   "+AppUtils.for_edit);
		System.out.println("isTimeUpdated"+SmileAlarmPageFragment.isTimeUpdated);
		// After a time was set, hour and minute are parsed from time and zero-padded, so "09:05"
		// shows "09" and "05".
		if(SmileAlarmPageFragment.isTimeUpdated){
			String[] separated = time.split(":");
			separated[0] = separated[0].trim();
			separated[1] = separated[1].trim();
			hrs = Integer.parseInt(separated[0]);
			min = Integer.parseInt(separated[1]);
			String hrss,mins;
			if(hrs<10)
				hrss = "0"+hrs;
			else
				hrss = ""+hrs;

			if(min<10)
				mins = "0"+min;
			else
				mins = ""+min;
			hoursTxt.setText(hrss);
			minsTxt.setText(mins);

		}
		else{
			// Otherwise the clock is shown in 12-hour form with the matching label in bold: 14:07
			// gives "02", "07" and PM, 12:15 gives "12" and PM, and 09:30 gives "09" and AM.
			Calendar calendar = Calendar.getInstance();
			String hrsa, mins;
			if(calendar.get(Calendar.HOUR_OF_DAY) < 10)
			{
				hrsa = "0" + calendar.get(Calendar.HOUR_OF_DAY);
			}
			else
			{
				hrsa = "" + calendar.get(Calendar.HOUR_OF_DAY);
			}

			if(calendar.get(Calendar.MINUTE) < 10)
			{
				mins = "0" + calendar.get(Calendar.MINUTE);
			}
			else
			{
				mins = "" + calendar.get(Calendar.MINUTE);
			}

			// time is filled here too, so it is non-null even before the save button runs
			// onTimeSet.
			time = hrsa + ":" + mins;

			String[] separated = time.split(":");
			separated[0] = separated[0].trim();
			separated[1] = separated[1].trim();
			int int_h;
			//code for am pm
			if(Integer.parseInt(hrsa) >=12)//PM
			{
				if(Integer.parseInt(hrsa) > 12)
				{
					int_h = Integer.parseInt(hrsa)-12;
				}
				else
				{
					int_h = Integer.parseInt(hrsa);
				}
				if(int_h < 10)
				{
					hoursTxt.setText("0"+int_h);
				}
				else
				{
					hoursTxt.setText(""+int_h);
				}
				txt_pm.setTypeface(null, Typeface.BOLD);
				txt_pm.setTextColor(getActivity().getResources().getColor(R.color.dark_blue));
				// am_pm must follow the bold label, because saveData uses it to turn the shown
				// hour back into 24-hour form.
				am_pm="1";
				txt_am.setTextColor(getActivity().getResources().getColor(R.color.light_blue_am_pm));
			}
			else//AM
			{
				hoursTxt.setText(hrsa);
				txt_am.setTypeface(null, Typeface.BOLD);
				txt_am.setTextColor(getActivity().getResources().getColor(R.color.dark_blue));
				am_pm ="0";
				txt_pm.setTextColor(getActivity().getResources().getColor(R.color.light_blue_am_pm));
			}

			minsTxt.setText(mins);

		}
		
		// When editing, the stored 24-hour "H:m" time replaces whatever was shown above. For
		// example, "17:30" shows "05" and "30" with PM selected, and "12:30" shows "12" with PM.
		if (AppUtils.for_edit) {
			selected_ringtone = AppUtils.to_update_alarm_tone;
			txtSMValue.setText(AppUtils.getAlarmSounds().get(alarmTonePosition));

			System.out.println("for  to_update_alarm_time "+ AppUtils.to_update_alarm_time);
			if(AppUtils.to_update_alarm_time!=null){
				String[] separated = AppUtils.to_update_alarm_time.split(":");
				separated[0] = separated[0].trim();
				separated[1] = separated[1].trim();
				int hrss = Integer.parseInt(separated[0]);
				int mins = Integer.parseInt(separated[1]);

				if(hrss >= 12) {
					if(hrss > 12) hrss-=12;
					if(hrss<10)
						hoursTxt.setText("0"+hrss);
					else
						hoursTxt.setText(""+(hrss));
					txt_pm.setTypeface(null, Typeface.BOLD);
					txt_pm.setTextColor(getActivity().getResources().getColor(R.color.dark_blue));
					am_pm="1";
					txt_am.setTextColor(getActivity().getResources().getColor(R.color.light_blue_am_pm));
				}
				else{
					if(hrss<10)
						hoursTxt.setText("0"+hrss);
					else
						hoursTxt.setText(""+hrss);
					txt_am.setTypeface(null, Typeface.BOLD);
					txt_am.setTextColor(getActivity().getResources().getColor(R.color.dark_blue));
					am_pm ="0";
					txt_pm.setTextColor(getActivity().getResources().getColor(R.color.light_blue_am_pm));
				}
				String min_up;

				if(mins<10)
					min_up = "0"+mins;
				else
					min_up =  ""+mins;
				minsTxt.setText(min_up);
			}

			// The selected icon is used when the stored day string contains any digit 1 to 7, the
			// unselected one when it is null or empty; a non-empty string without those digits
			// changes nothing. In the Arabic locale the icon goes on the right instead of the
			// left.
			final String alarm_days = AppUtils.to_update_alarm_days;
			if(alarm_days != null && !alarm_days.isEmpty()) {
				System.out.println("alarm_days"+alarm_days);
				if(alarm_days.contains("1") || alarm_days.contains("2") || alarm_days.contains("3") || alarm_days.contains("4") || alarm_days.contains("5") || alarm_days.contains("6") || alarm_days.contains("7")){

					if(Locale.getDefault().getLanguage().equals("ar"))
					{
						txtRepeatValue.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alarm_sel,0);

					}else
					{
						txtRepeatValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alarm_sel,0,0,0);

					}
				}
			}else{

				if(Locale.getDefault().getLanguage().equals("ar"))
				{
					txtRepeatValue.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alarm_unsel,0);

				}else
				{
					txtRepeatValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alarm_unsel,0,0,0);

				}
			}

		}else{
			// For a new alarm the days picked on the repeat page, held in AppUtils.seletedItems,
			// are joined as "1,3"; only the selected icon is set here, so with no days the
			// layout's icon stays.
			String alarm_days = null;
			if (AppUtils.seletedItems.size() > 0) {
				alarm_days = TextUtils.join(",", AppUtils.seletedItems);
			}
			if(alarm_days != null && !alarm_days.isEmpty()) {

				if (alarm_days.contains("1") || alarm_days.contains("2") || alarm_days.contains("3") || alarm_days.contains("4") || alarm_days.contains("5") || alarm_days.contains("6") || alarm_days.contains("7")) {

					if(Locale.getDefault().getLanguage().equals("ar"))
					{
						txtRepeatValue.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alarm_sel,0);

					}else
					{
						txtRepeatValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alarm_sel,0,0,0);

					}

				}

			}

		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void displayTimePickerDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(
				R.layout.timepicker_alertdialog, null);
		builder.setView(view);
		TimePicker timepicker = (TimePicker) view
				.findViewById(R.id.timepicker);
		timepicker.setIs24HourView(true);
		timepicker
		.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view,
									  int hour, int minute) {
			}
		});


	}

	private void openTimePickerDialog(boolean is24r) {

		calendar = Calendar.getInstance();
		if (AppUtils.for_edit) {
			Log.e("for edit", " in true");
			if(AppUtils.to_update_alarm_time != null){
				String[] separated = AppUtils.to_update_alarm_time.split(":");
				separated[0] = separated[0].trim();
				separated[1] = separated[1].trim();
			}
		}
		TimePicker.OnTimeChangedListener onTimeChangedListener = new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

			}
		};

	}

	/**
	 * calSet becomes today at the given hour and minute with seconds and milliseconds cleared,
	 * isTimeUpdated is raised, and time is rebuilt zero-padded from calSet, so onTimeSet(7, 5)
	 * gives "07:05".
	 */
	public void onTimeSet(int hourOfDay, int minute) {
		calendar = Calendar.getInstance();
		AppUtils.LOG("----- hour ----  " + hourOfDay + "  ---- min ---- "
				+ minute);
		calSet = (Calendar) calendar.clone();
		isTimeUpdated = true;
		calSet.setTimeInMillis(System.currentTimeMillis());
		calSet.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calSet.set(Calendar.MINUTE, minute);
		calSet.set(Calendar.SECOND, 0);
		calSet.set(Calendar.MILLISECOND, 0);

		String hrs,mins;
		if(calSet.get(Calendar.HOUR_OF_DAY) < 10)
		{
			hrs = "0" + calSet.get(Calendar.HOUR_OF_DAY);
		}
		else
		{
			hrs = "" + calSet.get(Calendar.HOUR_OF_DAY);
		}

		if(calSet.get(Calendar.MINUTE) < 10)
		{
			mins = "0" + calSet.get(Calendar.MINUTE);
		}
		else
		{
			mins = "" + calSet.get(Calendar.MINUTE);
		}

		time = hrs + ":" + mins;
	}

	/**
	 * Schedules a one-shot AlarmReceiver broadcast at the next occurrence of the 24-hour
	 * hour:minutes. The request code is the alarm's timestamp, and FLAG_UPDATE_CURRENT makes a
	 * second call with the same timestamp update that broadcast rather than add one.
	 */
	private void setAlarm(int hour, int minutes, int timestamp) {

		Intent intent = new Intent(getActivity(), AlarmReceiver.class);
		Calendar calendar1 = Calendar.getInstance();

		int hrs_sys = calendar1.get(Calendar.HOUR_OF_DAY);
		int minutes_sys = calendar1.get(Calendar.MINUTE);

		// a time already passed today goes to the next day
		if(hour<=hrs_sys){
			if(hour==hrs_sys){
				// Within the same hour only an earlier minute moves to tomorrow: at 14:30, an
				// alarm for 14:10 fires tomorrow while 14:30 or 14:45 stays today.
				if(minutes<minutes_sys){
					calendar1.add(Calendar.DAY_OF_MONTH, 1);
				}
			}else if(hour<hrs_sys){
				calendar1.add(Calendar.DAY_OF_MONTH, 1);
			}
		}

		calendar1.set(Calendar.HOUR_OF_DAY, hour);
		calendar1.set(Calendar.MINUTE, minutes);
		calendar1.set(Calendar.SECOND, 0);
		// The receiver gets the timestamp, the same value saveData stores as alarm_timestamp.
		intent.putExtra("timestamp", timestamp);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
				timestamp, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager = (AlarmManager) getActivity().getSystemService(
				Context.ALARM_SERVICE);

		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar1.getTimeInMillis(), pendingIntent);

	}

	/**
	 * Schedules a broadcast repeating every seven days at targetCal, whose weekday the caller has
	 * already set to day. Every day's intent carries the same base timestamp extra, while the
	 * request code adds the day.
	 */
	private void setAlarmRepeat(int day, Calendar targetCal, int timestamp) {
		Log.e("Repeat Data ", ""+day+" : "+targetCal.toString());
		Log.e("Repeat Alarm set :", ""+targetCal.getTime());

		Intent intent = new Intent(getActivity(), AlarmReceiver.class);

		AppUtils.LOG("----- timestamp --- "+timestamp);
		intent.putExtra("timestamp", timestamp);

		alarmManager = (AlarmManager) getActivity().getSystemService(
				Context.ALARM_SERVICE);

		int weekDay = targetCal.get(Calendar.DAY_OF_WEEK);

		// A start time already in the past is moved forward by one week.
		if (targetCal.getTimeInMillis() > System.currentTimeMillis()) {

			// Each day gets its own request code, the alarm's timestamp plus the day, so the days
			// do not replace one another's broadcast.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
					timestamp + day, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// Example on a Wednesday: a Friday 07:00 target fires this Friday and then weekly,
			// while a Monday 07:00 target is in the past and takes the else branch, first firing
			// next Monday.
			AppUtils.LOG("--- setting alarm ------  "
					+ targetCal.getTimeInMillis());
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					targetCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7,
					pendingIntent);

		} else {

			PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
					timestamp + day, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			AppUtils.LOG("--- setting alarm for next day ------  "
					+ targetCal.getTimeInMillis());
			// the day has already passed this week, start one week later
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					targetCal.getTimeInMillis() + AlarmManager.INTERVAL_DAY * 7, AlarmManager.INTERVAL_DAY * 7,
					pendingIntent);
		}
	}

	public void fireAlarm() {
		openTimePickerDialog(false);
	}

	public void stopAlarm() {
		alarmManager.cancel(pendingIntent);
	}

	public void showDialogSmile() {
		// The flag is set, and the draw one cleared, before opening the demo so updateData knows on
		// return which option was toggled last.
		isSmileToggled = true;
		isDrawSmileToggled = false;
		Fragment smiletostopDemoFragment = new SmileToStopDemoFragment();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.realtabcontent, smiletostopDemoFragment);
		// With the back stack entry, Back returns to this page, which resumes and runs updateData
		// to apply the choice.
		ft.addToBackStack(null);
		ft.commit();

	}

	/**
	 * Same flow as showDialogSmile for the draw unlock mode: the draw flag is raised and the smile
	 * flag cleared before the demo page replaces this one.
	 */
	public void showDialogSmileDraw() {
		isDrawSmileToggled = true;
		isSmileToggled = false;
		Fragment drawsmileToStopDemoFragment = new DrawSmileToStopDemoFragment();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.realtabcontent, drawsmileToStopDemoFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Prepares the day selection held in AppUtils: checkedItems as seven booleans indexed by day
	 * minus one, and seletedItems as day numbers. It then opens RepeatDaysFragment.
	 */
	public void showDialogRepeat() {
		if (AppUtils.for_edit) {
			String alarm_days = AppUtils.to_update_alarm_days;
			System.out.println("---- editing ---alarm_days "+ alarm_days);
			AppUtils.checkedItems[0] = false;
			AppUtils.checkedItems[1] = false;
			AppUtils.checkedItems[2] = false;
			AppUtils.checkedItems[3] = false;
			AppUtils.checkedItems[4] = false;
			AppUtils.checkedItems[5] = false;
			AppUtils.checkedItems[6] = false;
			AppUtils.seletedItems.clear();
			// Membership is tested by digit, so "1,3,7" checks indexes 0, 2 and 6 and gives
			// seletedItems [1, 3, 7]; a null or empty string leaves everything cleared.
			if(alarm_days != null && !alarm_days.isEmpty()) {
				if (alarm_days.contains("1")) {
					AppUtils.checkedItems[0] = true;
					AppUtils.seletedItems.add(1);
				}
				if (alarm_days.contains("2")) {
					AppUtils.checkedItems[1] = true;
					AppUtils.seletedItems.add(2);
				}
				if (alarm_days.contains("3")) {
					AppUtils.checkedItems[2] = true;
					AppUtils.seletedItems.add(3);
				}
				if (alarm_days.contains("4")) {
					AppUtils.checkedItems[3] = true;
					AppUtils.seletedItems.add(4);
				}
				if (alarm_days.contains("5")) {
					AppUtils.checkedItems[4] = true;
					AppUtils.seletedItems.add(5);
				}
				if (alarm_days.contains("6")) {
					AppUtils.checkedItems[5] = true;
					AppUtils.seletedItems.add(6);
				}
				if (alarm_days.contains("7")) {
					AppUtils.checkedItems[6] = true;
					AppUtils.seletedItems.add(7);
				}

			}

		} else {
			// A new alarm opens the page with no day checked, and any earlier pick in seletedItems
			// is dropped.
			AppUtils.checkedItems[0] = false;
			AppUtils.checkedItems[1] = false;
			AppUtils.checkedItems[2] = false;
			AppUtils.checkedItems[3] = false;
			AppUtils.checkedItems[4] = false;
			AppUtils.checkedItems[5] = false;
			AppUtils.checkedItems[6] = false;
			AppUtils.seletedItems.clear();
		}

		isOnResultTime = true;
		// add keeps this fragment in the container under the new page instead of replacing it.
		getFragmentManager().beginTransaction()
				.add(R.id.realtabcontent, new RepeatDaysFragment())
				.addToBackStack(null).commit();
	}

	/**
	 * Builds the alarm row from the shown time, days, unlock mode and tone. It inserts or updates
	 * the row unless the time clashes with another alarm, resets the shared page state, and
	 * schedules the broadcasts. The save button calls onTimeSet first, which sets time and calSet.
	 */
	public void saveData() {

		calendar = Calendar.getInstance();

		if (time_dialog_click){ // when time is set by user else use system time
			System.out.println("----in save----4444 " + time_dialog_click);

		}
		else {
			System.out.println("----in save----4444 " + time_dialog_click);
			calSet = (Calendar) calendar.clone(); // system time
		}
		// hrs and min hold the clock time, which the last branch below stores when there is
		// neither a time string nor an alarm being edited.
		int hrs = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		AppUtils.LOG("--- hrs ----- " + hrs + " -- calset --- " + calSet);

		calSet.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hoursTxt.getText().toString()));
		calSet.set(Calendar.MINUTE, Integer.parseInt(minsTxt.getText().toString()));

		// The id is the current time in milliseconds as text, so it is non-empty and differs
		// between saves made in different milliseconds.
		alarm_name = String.valueOf(System.currentTimeMillis());

		if (alarm_name.isEmpty()) {
			Toast.makeText(getActivity(), "Please set name of alarm",
					Toast.LENGTH_LONG).show();
		} else {
			// Days come from the repeat page's selection, for example "2,4"; with none selected an
			// edit keeps the stored days and a new alarm gets an empty string.
			String joined = null;
			if (AppUtils.seletedItems.size() > 0) {
				joined = TextUtils.join(",", AppUtils.seletedItems);
			} else {
				if (AppUtils.for_edit) {

					joined = AppUtils.to_update_alarm_days;
				} else {
					joined = "";

				}
			}

			ContentValues values = new ContentValues();
			values.put("alarm_id", alarm_name);
			values.put("alarm_days", joined);
			AppUtils.LOG("joined" + joined);
			System.out.println("----in save----5555 " + time);
			// time is set whenever the save button ran onTimeSet, so this is the usual branch; the
			// stored alarm_time is computed from the shown fields and am_pm, not from time.
			if (time != null && !time.isEmpty()) {
				System.out.println("----in save----4444 " + time);
				int hours;
				int minutes;
				if(am_pm.equals("0")) {
					// 12 AM is hour 0.
					hours = Integer.parseInt(hoursTxt.getText().toString()) % 12;
					minutes = Integer.parseInt(minsTxt.getText().toString());
				}else{
					// The hour field shows 12-hour values, so PM adds 12 to the hour taken modulo
					// 12: "07":"05" with PM is stored as "19:5" and "12":"05" as "12:5". Neither part
					// is zero-padded, and the duplicate lookup below compares this exact string.
					hours = Integer.parseInt(hoursTxt.getText().toString()) % 12 + 12;
					minutes = Integer.parseInt(minsTxt.getText().toString());
					am_pm="1";
				}
				inserting_time = hours+":"+minutes;
				values.put("alarm_time", hours+":"+minutes);
				values.put("alarm_time_ampm",am_pm);
				final_alarm_time= time;
				String[] separated = time.split(":");
				separated[0] = separated[0].trim();
				separated[1] = separated[1].trim();
				int hrss = Integer.parseInt(separated[0]);
				int mins = Integer.parseInt(separated[1]);

				// calSet gets the same 24-hour hour and minute that are stored in the row.
				calSet.set(Calendar.HOUR_OF_DAY, hours);
				calSet.set(Calendar.MINUTE, minutes);

			} else if (AppUtils.for_edit) {
				inserting_time = AppUtils.to_update_alarm_time;

				values.put("alarm_time", AppUtils.to_update_alarm_time);
				values.put("alarm_time_ampm",AppUtils.to_update_alarm_time_ampm+"");

				String[] separated = AppUtils.to_update_alarm_time.split(":");
				separated[0] = separated[0].trim();
				separated[1] = separated[1].trim();
				int hrs_edit = Integer.parseInt(separated[0]);
				int min_edit = Integer.parseInt(separated[1]);

				String hrss,mins;
				if(hrs<10)
					hrss = "0"+hrs_edit;
				else
					hrss = ""+hrs_edit;

				if(min<10)
					mins = "0"+min_edit;
				else
					mins = ""+min_edit;
				hoursTxt.setText(hrss);
				minsTxt.setText(mins);

				final_alarm_time=  AppUtils.to_update_alarm_time;

				String[] separated1 = AppUtils.to_update_alarm_time.split(":");
				separated[0] = separated[0].trim();
				separated[1] = separated[1].trim();
				int hrss1 = Integer.parseInt(separated[0]);
				int mins1 = Integer.parseInt(separated[1]);
				calSet.set(Calendar.HOUR_OF_DAY, hrss1);
				calSet.set(Calendar.MINUTE, mins1);

			} else {

				// Fallback with no time string and no edit: the clock time is stored unpadded, for
				// example "9:5", and also copied into AppUtils.to_update_alarm_time and the shown
				// fields.
				inserting_time = hrs+":"+min;
				values.put("alarm_time", hrs + ":" + min);
				values.put("alarm_time_ampm",am_pm);
				AppUtils.to_update_alarm_time= hrs + ":" + min;
				AppUtils.to_update_alarm_time_ampm = am_pm;
				hoursTxt.setText(String.valueOf(hrs));
				minsTxt.setText(String.valueOf(min));

				if(AppUtils.to_update_alarm_time_ampm.equals("0")){
					txtSetTimeAMPM.setText(getResources().getString(R.string.am));

				}else{
					txtSetTimeAMPM.setText(getResources().getString(R.string.pm));
				}
				final_alarm_time= AppUtils.to_update_alarm_time;
				String[] separated = AppUtils.to_update_alarm_time.split(":");
				separated[0] = separated[0].trim();
				separated[1] = separated[1].trim();
				hrs = Integer.parseInt(separated[0]);
				min = Integer.parseInt(separated[1]);

				calSet.set(Calendar.HOUR_OF_DAY, hrs);
				calSet.set(Calendar.MINUTE, min);
			}

			// Unlock mode as kept by updateData: smileStopSnooze 0 saves "smile", any other value
			// saves "draw".
			if (smileStopSnooze == 0) {
				AppUtils.LOG("--- smile unlock ----");
				values.put("alarm_unlock", "smile");
			} else {
				AppUtils.LOG("--- draw unlock ----");
				values.put("alarm_unlock", "draw");
			}

			if (isNew) {
				values.put("alarm_tone", 0);
			} else {
				values.put("alarm_tone", alarmTonePosition);
			}

			// The cast keeps the low 32 bits of the millisecond clock, so the value can be
			// negative. It is stored as alarm_timestamp and used as the PendingIntent request
			// code.
			int timestamp = (int) System.currentTimeMillis();
			values.put("alarm_timestamp", timestamp);
			if (AppUtils.for_edit) {

				Log.e("Updating values :", "" + values.toString());
				// The edit flag is cleared before the write, so the next screen opening treats a
				// later save as a new alarm; a rejected duplicate sets it again, as this screen stays
				// open on the same alarm.
				AppUtils.for_edit = false;
				duplicateEntry = false;

				// Duplicate check by exact alarm_time string. With no match, the edited row is
				// updated by alarm_id. A single match is accepted when it is the edited row
				// itself; another alarm's row raises the duplicate alert.
				String selection = "alarm_time = ?";
				String[] selectionArgs = { "" };
				selectionArgs[0] = inserting_time;
				Cursor cursor = getActivity().getContentResolver().query(
						AlarmData.CONTENT_URI, null, selection, selectionArgs,
						null);

				if ( cursor.getCount() == 0) {
					//no entry exists so lets Update it
					getActivity().getContentResolver().update(AlarmData.CONTENT_URI,
							values,
							"alarm_id=?",
							new String[]{AppUtils.to_update_alarm_name});

				}else if ( cursor.getCount() == 1) {
					cursor.moveToFirst();
					if (cursor.getString(cursor.getColumnIndex("alarm_id")).equals(AppUtils.to_update_alarm_name)){
						//update same entry
						getActivity().getContentResolver().update(AlarmData.CONTENT_URI,
								values,
								"alarm_id=?",
								new String[]{AppUtils.to_update_alarm_name});
					}else {
						duplicateEntry = true;
						AppUtils.for_edit = true;
						//this entry is already exist for someother alarm show alert
						AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
						alert.setTitle(getResources().getString(R.string.duplicate));
						alert.setMessage(getResources().getString(R.string.duplicate_msg));
						alert.setPositiveButton("OK", null);
						alert.show();
					}



				}
				cursor.close();


			} else {
				// New rows start switched on; here any row with the same alarm_time, whatever its
				// id, counts as a duplicate and nothing is inserted.
				values.put("alarm_on_off", AppUtils.ALARAM_STATE_ON);
				System.out.println("AlarmData.ALARMalarm_time = " + hrs + ":" + min);

				String selection = "alarm_time = ?";
				String[] selectionArgs = { "" };
				selectionArgs[0] = inserting_time;
				System.out.println("AlarmData.ALARM  SELCT "+ selection);
				Cursor cursor = getActivity().getContentResolver().query(
						AlarmData.CONTENT_URI, null, selection, selectionArgs,
						null);
				System.out.println("AlarmData.ALARM  SELECT " + cursor.getCount());
				if ( cursor.getCount() == 0) {
					//no entry exists so lets insert new one in the db
					duplicateEntry = false;
					Log.e("Inserting values :", ""+values.toString());
					getActivity().getContentResolver().insert(AlarmData.CONTENT_URI,values);

				} else {

					// Show alert that alarm with this time is already exists
					duplicateEntry = true;
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setTitle(getResources().getString(R.string.duplicate));
					alert.setMessage(getResources().getString(R.string.duplicate_msg));
					alert.setPositiveButton("OK", null);
					alert.show();
				}
				cursor.close();

			}

			int hrs_sys,hour,minutes;

			// Turns the 12-hour display back into the 24-hour hour for setAlarm, for example "07"
			// with PM gives 19, "12" with PM gives 12 and "12" with AM gives 0.
			if(am_pm.equals("0")) {
				calendar = Calendar.getInstance();
				hrs_sys = calendar.get(Calendar.HOUR_OF_DAY);
				if (hrs_sys>12){
					hour = Integer.parseInt(hoursTxt.getText().toString()) % 12;
				}else {
					hour = Integer.parseInt(hoursTxt.getText().toString()) % 12;
				}
				minutes = Integer.parseInt(minsTxt.getText().toString());
			}else{
				calendar = Calendar.getInstance();
				hrs_sys = calendar.get(Calendar.HOUR_OF_DAY);
				if (hrs_sys ==12){
					hour = Integer.parseInt(hoursTxt.getText().toString()) % 12 + 12;
				}else {
					hour = Integer.parseInt(hoursTxt.getText().toString()) % 12 + 12;
				}
				minutes = Integer.parseInt(minsTxt.getText().toString());
			}


			// This reset also runs after a rejected duplicate, so the unlock choice and flags
			// return to defaults while the screen stays open.
			time_dialog_click = false;
			isDaysClicked = false;
			isDrawSmileToggled = false;
			isSmileToggled = false;
			isSoundClicked = false;
			isTimeUpdated = false;
			SmileAlarmPageFragment.smileStopSnooze = 0;
			SmileAlarmPageFragment.drawSmileStopSnooze = 1;
			SmileAlarmPageFragment.alarm_name = "";

			// Only a save that was not rejected leaves this page: the alarm list is added to the
			// container and the back stack popped.
			if (!duplicateEntry) {
				Fragment setAlarmFragment = new SetAlarmFragment();
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.realtabcontent, setAlarmFragment);
				ft.addToBackStack(null);
				fm.popBackStack();
				ft.commit();
			}

			Calendar calendar = Calendar.getInstance();
			int hrs1 = calendar.get(Calendar.HOUR_OF_DAY);
			int min1 = calendar.get(Calendar.MINUTE);

			String currentTime = hrs1 + ":" + min1;

			System.out.println("AppUtils.seletedItems.size()"+ AppUtils.seletedItems.size());
			// With repeat days set, one repeating alarm is scheduled per selected day. calSet is a
			// single shared Calendar whose DAY_OF_WEEK is overwritten on each pass, and
			// setAlarmRepeat reads it straight away. With no days selected, a single one-shot
			// alarm is set instead. A rejected duplicate stored nothing, so nothing is scheduled.
			if (duplicateEntry) return;
			if (AppUtils.seletedItems.size() > 0) {
				for (int i = 0; i < AppUtils.seletedItems.size(); i++) {

					// Day numbers 1 to 7 match Calendar.SUNDAY to Calendar.SATURDAY, so setting
					// DAY_OF_WEEK moves calSet to that weekday in its current week, keeping hour
					// and minute; setAlarmRepeat then pushes a past weekday on by a week.
					int day1 = AppUtils.seletedItems.get(i);
					calSet.set(Calendar.DAY_OF_WEEK, day1);
                    Log.e("Day of week", ""+day1);
					System.out.println("-----day-----" + day1);
					setAlarmRepeat(day1, calSet, timestamp);

				}

			} else {
				System.out.println(" ---timestamptimestamp--- " + timestamp);
				setAlarm(hour, minutes, timestamp); //set alarm for alarm manager alarm time, ampm, timestamp
			}

		}

	}

	/**
	 * Set by saveData to the alarm_time value it stores; the duplicate query matches rows against
	 * this string.
	 */
	private String inserting_time;
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Hour arrows cycle through 1 to 12: up turns "11" into "12", since the modulo gives 0 and
		// 0 is shown as 12, and turns "12" into "01".
		case R.id.time_up_arrow1:
			int hour = Integer.parseInt(hoursTxt.getText().toString());
			hour = (hour + 1) % 12;
			if (hour > 0) {
				if(hour<10)
				{
					hoursTxt.setText("0"+hour);
				}
				else
				{
					hoursTxt.setText("" + hour);
				}

			} else {
				hoursTxt.setText("12");
			}
			break;

		// Down turns "01" into "12" and "12" into "11"; the AM/PM choice is not changed when the
		// hour wraps.
		case R.id.time_down_arrow1:
			int hour1 = Integer.parseInt(hoursTxt.getText().toString());
			hour1 = (hour1 - 1) % 12;
			if (hour1 > 0) {
				if(hour1<10)
				{
					hoursTxt.setText("0"+hour1);
				}
				else
				{
					hoursTxt.setText("" + hour1);
				}
			} else {
				hoursTxt.setText("12");
			}
			break;

		// Minutes wrap within 0 to 59, so up turns "59" into "00".
		case R.id.time_up_arrow2:
			int min1 = Integer.parseInt(minsTxt.getText().toString());
			min1 = (min1 + 1) % 60;


			if (min1 > 59) {
				minsTxt.setText("00" + min1);
			} else {
				if(min1<10)
					minsTxt.setText("0" + min1);
				else
					minsTxt.setText("" + min1);
			}
			break;

		// Down from "00" gives -1, as Java's remainder keeps the sign, and the field then shows
		// "59".
		case R.id.time_down_arrow2:
			int min = Integer.parseInt(minsTxt.getText().toString());

			min = (min - 1) % 60;

			if (min >= 0) {
				if(min<10)
					minsTxt.setText("0"+min);
				else
					minsTxt.setText(""+min);

			} else {
				minsTxt.setText("59");
			}

			break;
			// The AM/PM labels only set am_pm and restyle; the hour field keeps its 12-hour value.
			case R.id.txt_pm:
				am_pm="1";
				txt_pm.setTypeface(null, Typeface.BOLD);
				txt_pm.setTextColor(getActivity().getResources().getColor(R.color.dark_blue));
				txt_am.setTypeface(null, Typeface.NORMAL);
				txt_am.setTextColor(getActivity().getResources().getColor(R.color.light_blue_am_pm));
				break;
			case R.id.txt_am:
				am_pm="0";
				txt_am.setTypeface(null, Typeface.BOLD);
				txt_am.setTextColor(getActivity().getResources().getColor(R.color.dark_blue));
				txt_pm.setTypeface(null, Typeface.NORMAL);
				txt_pm.setTextColor(getActivity().getResources().getColor(R.color.light_blue_am_pm));
				break;


            case R.id.txtSMValue:
				listRaw();
                break;

			case R.id.rel_smile: showDialogSmile(); break;
			case R.id.rel_draw_smile: showDialogSmileDraw(); break;

			

            // Save converts the shown time to 24-hour form for onTimeSet, adding 12 for PM, so
            // "07" with PM becomes 19, then runs saveData when calSet is set.
            case R.id.txt_save:
            	System.out.println("----in save----1111");

            	if(am_pm.equals("0")) {
					onTimeSet((Integer.parseInt(hoursTxt.getText().toString())), (Integer.parseInt(minsTxt.getText().toString())));
				} else {
					int hourOfDay = Integer.parseInt(hoursTxt.getText().toString())+12;
					int minutes = Integer.parseInt(minsTxt.getText().toString());
					onTimeSet(hourOfDay,minutes );
				}
				// Unless time_dialog_click is set, calSet becomes a copy of the clock; saveData
				// later overwrites its hour and minute.
				calendar = Calendar.getInstance();

            	if (time_dialog_click){
            		System.out.println("----in save----2222 " + time_dialog_click);

            	}
            	else {
            		System.out.println("----in save----2222 " + time_dialog_click);
            		calSet = (Calendar) calendar.clone(); // system time
            	}



                if (calSet == null) {
                	System.out.println("----in save----3333 " + calSet);
                    Toast.makeText(getActivity(), "Please set a time",
                            Toast.LENGTH_SHORT).show();
                } else {
                	System.out.println("----in save----3333 " + calSet);
                    saveData();
                }

                break;

            default:
                // Nothing to do
                break;
        }

	}

    public void listRaw() {
    	isOnResultTime = true;
    	// A new alarm starts from the first tone; once the tone page is opened, the tone picked
    	// there is saved.
    	if (isNew) { alarmTonePosition = 0; isNew = false; }

	    // isNew has been cleared just above in either case, so the tone page is constructed with
	    // false.
	    getFragmentManager().beginTransaction()
        .add(R.id.realtabcontent, new AlarmToneFragment(isNew))
        .addToBackStack(null).commit();
    }

	/**
	 * While false, the save button and saveData base calSet on a fresh copy of the clock; saveData
	 * sets it false again after saving.
	 */
	boolean time_dialog_click = false;
	String final_alarm_time=null;

	@Override
	public void onResume() {
		super.onResume();
		// Runs whenever the fragment resumes, for example after Back from a demo page that
		// replaced it, so choices made there reach this screen.
		updateData();

	}

	/**
	 * Reapplies state other pages may have changed: the time fields from time, the unlock pair,
	 * the tone label and the repeat icon.
	 */
	public void updateData(){

		AppUtils.LOG("--- inside updateData --- ");

		alarm_name.equals("");

		System.out.println("---onResume---");

		if (isTimeUpdated) {
			// get latest time
			int hrs,min;
			String[] separated = time.split(":");
			separated[0] = separated[0].trim();
			separated[1] = separated[1].trim();
			hrs = Integer.parseInt(separated[0]);
			min = Integer.parseInt(separated[1]);
			String hrss,mins;
			if(hrs<10)
				hrss = "0"+hrs;
			else
				hrss = ""+hrs;

			if(min<10)
				mins = "0"+min;
			else
				mins = ""+min;
			hoursTxt.setText(hrss);
			minsTxt.setText(mins);

		}

		// Smile page opened last: smileStopSnooze 0 means smile is on, so draw is set off (1) and
		// an analytics event is sent; otherwise draw is set on (0).
		if (isSmileToggled) {

			if (smileStopSnooze == 0) {
				AppUtils.LOG("--- smile enabled ---- ");
				drawSmileStopSnooze = 1;

				Tracker t = DoveApplicationClass.getInstance().getTracker(AppUtils.TrackerName.APP_TRACKER);
				t.setScreenName("Choose Smile");
				t.send(new HitBuilders.EventBuilder().setCategory("SmileToStop").setAction("ClicksOnSmile").build());


			} else {
				AppUtils.LOG("--- smile disabled ---- ");
				drawSmileStopSnooze = 0;

			}
		}

		// Draw page opened last: drawSmileStopSnooze 1 means draw is off, so smile is set on (0);
		// otherwise smile is set off (1) and an event is sent. The show methods raise one flag and
		// clear the other.
		if (isDrawSmileToggled) {

			if (drawSmileStopSnooze == 1) {
				AppUtils.LOG("--- draw disabled ---- ");
				smileStopSnooze = 0;

			} else {
				AppUtils.LOG("--- draw enabled ---- ");
				smileStopSnooze = 1;

				Tracker t = DoveApplicationClass.getInstance().getTracker(AppUtils.TrackerName.APP_TRACKER);
				t.setScreenName("Draw A Smile");
				t.send(new HitBuilders.EventBuilder().setCategory("DrawASmile").setAction("ClicksToDraw").build());

			}

		}

		if (isDaysClicked) {
			String joined = AppUtils.to_update_alarm_days;
			AppUtils.LOG("------ JOINED -------- "+joined);

		}


		AppUtils.LOG("----- Sound clicked ---- ");

		// A new alarm keeps showing the first tone until listRaw clears isNew.
		if (isNew) {
			txtSMValue.setText(AppUtils.getAlarmSounds().get(0));
		} else {
			txtSMValue.setText(AppUtils.getAlarmSounds().get(alarmTonePosition));
		}

		System.out.println("AppUtils.to_update_alarm_tone"+ AppUtils.to_update_alarm_tone);

			if(AppUtils.to_update_alarm_days != null) {
			repeateToggleInUpdate();
			}
	}

	@Override
	public void onStart() {
		System.out.println("---onStart---");
		// Refreshes the repeat icon before the fragment starts, whenever stored days exist.
		if(AppUtils.to_update_alarm_days != null) {
			repeateToggleInUpdate();
		}
		super.onStart();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		System.out.println("---onStart---onHiddenChanged");
		super.onHiddenChanged(hidden);
		// When the fragment is shown again after being hidden, the repeat icon is refreshed from
		// the stored days.
		if(!hidden ) {
			if(AppUtils.to_update_alarm_days != null) {
				repeateToggleInUpdate();
			}
		}
	}

	@Override
	public void onPause() {
		Log.e("DEBUG", "OnPause of smileAlarmPAgeFragment called");
		super.onPause(); }

	/**
	 * Sets the repeat icon from AppUtils.to_update_alarm_days by the same rules onCreateView uses
	 * when editing: selected for any digit 1 to 7, unselected for null or empty, on the right in
	 * the Arabic locale.
	 */
	public void repeateToggleInUpdate(){
		final String alarm_days = AppUtils.to_update_alarm_days;
		if(alarm_days != null && !alarm_days.isEmpty()) {
			System.out.println("alarm_days"+alarm_days);
			if(alarm_days.contains("1") || alarm_days.contains("2") || alarm_days.contains("3") || alarm_days.contains("4") || alarm_days.contains("5") || alarm_days.contains("6") || alarm_days.contains("7")){

				if(Locale.getDefault().getLanguage().equals("ar"))
				{
					txtRepeatValue.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alarm_sel,0);

				}else
				{
					txtRepeatValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alarm_sel,0,0,0);

				}
			}
		}else{

			if(Locale.getDefault().getLanguage().equals("ar"))
			{
				txtRepeatValue.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.alarm_unsel,0);

			}else
			{
				txtRepeatValue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.alarm_unsel,0,0,0);

			}
		}
	}

	/**
	 * The null check covers a call made before onCreateView has found the label; such a call does
	 * nothing.
	 */
	public void setAlaramSoundTV(){
		if(txtSMValue!=null) {
			txtSMValue.setText(AppUtils.getAlarmSounds().get(alarmTonePosition));
		}
	}
}
