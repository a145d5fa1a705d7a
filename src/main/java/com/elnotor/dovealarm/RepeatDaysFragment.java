/*
 * Lets the user choose which weekdays an alarm repeats on, as a list of toggle rows. State is
 * shared through static AppUtils fields. checkedItems, one flag per day index 0 to 6, seeds the
 * local onOff array when the view is created. Each toggle updates onOff, checkedItems and
 * seletedItems, which holds day numbers 1 to 7. Tapping the bottom text joins seletedItems with
 * commas into AppUtils.to_update_alarm_days and pops this fragment off the back stack.
 */
package com.elnotor.dovealarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

public class RepeatDaysFragment extends Fragment {
	ListView lv;
	TextView txt_pageTitle, txt_alarm_list;

	String[] days = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
			"Friday", "Saturday" };
	String[] ar_days = { "كل يوم سبت", "كل يوم جمعة", "كل يوم خميس", "كل يوم أربعاء",
			"كل يوم ثلاثاء", "كل يوم اثنين", "كل يوم أحد" };
	/**
	 * Filled in onCreateView with ar_days in reverse order, then used as the row labels when the
	 * language is Arabic.
	 */
	String[] ar_final = { "", "", "", "", "", "", "" };
	SharedPreferences prefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View viewx = inflater.inflate(R.layout.repeat_days, null);

		AppUtils.visit_repeat_days = true;
		prefs = getActivity().getSharedPreferences("doveprefs", Context.MODE_PRIVATE);
		// Any stored language other than "ar", including the default "en", keeps the English
		// labels.
		if (prefs.getString("selected_language", "en").equals("ar")) {
			for (int i = 0; i < ar_days.length; i++) {
				// Reverses the array, for example i=0 takes ar_days[6] and i=6 takes ar_days[0].
				ar_final[i] = ar_days[ar_days.length - 1 - i];
			}
			days = ar_final;

		}
		Log.e("Value before ",AppUtils.seletedItems.toString());
		// Rows start checked for every day flagged in checkedItems, but only when seletedItems is
		// non-empty; otherwise onOff stays all false.
		if (AppUtils.for_edit) {
			if (AppUtils.seletedItems.size() > 0) {
				for (int i = 0; i < 7; i++) {
					if (AppUtils.checkedItems[i])
						onOff[i] = true;
				}
			}
		} else {
			if (AppUtils.seletedItems.size() > 0) {
				for (int i = 0; i < 7; i++) {

					if (AppUtils.checkedItems[i])
						onOff[i] = true;

				}
			}
		}
		Log.e("Value after ",AppUtils.seletedItems.toString());
		lv = (ListView) viewx.findViewById(R.id.listView);
		lv.setAdapter(new RepeatDaysApater());
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.e("pssss", "" + position);

			}
		});

		txt_pageTitle = (TextView) viewx.findViewById(R.id.txt_pageTitle);
		txt_pageTitle.setTypeface(AppUtils
				.setTypeface(AppUtils.BOLD_FONT, getActivity()));

		txt_alarm_list = (TextView) viewx.findViewById(R.id.txt_alarm_list);
		

		txt_alarm_list.setTypeface(AppUtils
				.setTypeface(AppUtils.BOLD_FONT, getActivity()));
		
		txt_alarm_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, seletedItems holding 2 and 4 gives "2,4", in the collection's
				// iteration order.
				String joined = TextUtils.join(",", AppUtils.seletedItems);
				AppUtils.to_update_alarm_days = joined;
				getFragmentManager()
						.popBackStackImmediate();

			}
		});

		return viewx;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * One flag per row, indexed like days. It is an instance field, so it is already allocated
	 * when onCreateView fills it.
	 */
	boolean[] onOff = new boolean[7];

	public class RepeatDaysApater extends BaseAdapter {

		@Override
		public int getCount() {

			return days.length;
		}

		@Override
		public Object getItem(int position) {

			return days[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View rView;
			ViewHolder vh;
			if (convertView == null) {
				rView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listview_item, null);
				vh = new ViewHolder();

				vh.daysTxt = (TextView) rView.findViewById(R.id.dayName);
				vh.togg = (ToggleButton) rView.findViewById(R.id.toggleButton2);

				rView.setTag(vh);
			} else {
				rView = convertView;
				vh = (ViewHolder) rView.getTag();
			}
			final ViewHolder holder = vh;
			// The listener is set again on every bind because a recycled row may now stand for a
			// different position, which the listener captures.
			holder.togg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (onOff[position]) {

						holder.togg.setChecked(false);
						onOff[position] = false;
						// Boxing makes this remove the day number position+1 rather than act as an
						// index. For example, Monday at position 1 is stored and removed as 2.
						AppUtils.seletedItems.remove(Integer.valueOf(position + 1));
						AppUtils.checkedItems[position] = false;
						Log.e("unsel days", "" + AppUtils.seletedItems.toString());
					} else {

						onOff[position] = true;
						holder.togg.setChecked(true);
						AppUtils.seletedItems.add((position + 1));
						AppUtils.checkedItems[position] = true;
						Log.e("sel days", "" + AppUtils.seletedItems.toString());
					}

				}
			});
			vh.daysTxt.setText(days[position]);
			vh.daysTxt.setTypeface(AppUtils.setTypeface(
					AppUtils.REGULAR_FONT, getActivity()));
			// Recycled rows keep their old checked state, so it is reset from onOff on every bind.
			vh.togg.setChecked(onOff[position]);

			return rView;
		}

		/**
		 * Cached in the row's tag so recycled rows skip repeated findViewById lookups.
		 */
		private class ViewHolder {
			public TextView daysTxt;
			public ToggleButton togg;
		}

	}

}
