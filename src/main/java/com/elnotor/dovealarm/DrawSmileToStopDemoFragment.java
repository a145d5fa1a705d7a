/*
 * Keeps the draw-a-smile toggle in step with the static
 * SmileAlarmPageFragment.drawSmileStopSnooze, which this page reads when its view is built and
 * writes on each toggle click. It holds no state of its own. Both ways off the page replace the
 * tab content and keep a back stack entry.
 */
package com.elnotor.dovealarm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Settings page for draw-a-smile-to-stop. The toggle writes the static
 * SmileAlarmPageFragment.drawSmileStopSnooze, and the image opens GestureFragment in demo mode.
 */
public class DrawSmileToStopDemoFragment extends Fragment {

	ImageView imgDemo;
	TextView enableTxt;
	TextView txt_addAlarm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so no layout params from the container are applied.
		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.drawsmiletostop, null);

		txt_addAlarm = (TextView) layout.findViewById(R.id.txt_addAlarm);
		txt_addAlarm.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT, getActivity()));

		enableTxt = (TextView) layout.findViewById(R.id.enableTxt);
		enableTxt.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));

		TextView back = (TextView) layout.findViewById(R.id.backTxt);
		back.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT, getActivity()));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment smileAlarmPageFragment = new SmileAlarmPageFragment();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.realtabcontent, smileAlarmPageFragment);
				// As on the smile page: a fresh alarm page on top, with the back stack entry
				// kept, since popping would restore the list above the alarm page.
				ft.addToBackStack(null);
				ft.commit();
			}
		});

		final ToggleButton enableBtn = (ToggleButton) layout
				.findViewById(R.id.toggleBtn);

		// A click listener rather than a change listener, so the setChecked call below only shows
		// the stored value and writes nothing back.
		enableBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// As on the smile page: checked (enabled) stores 0, unchecked stores 1.
				if (enableBtn.isChecked())
					SmileAlarmPageFragment.drawSmileStopSnooze = 0;
				else
					SmileAlarmPageFragment.drawSmileStopSnooze = 1;
			}
		});

		// A value of 0 shows the toggle as on; for example, a value of 1 leaves it off.
		enableBtn.setChecked(SmileAlarmPageFragment.drawSmileStopSnooze == 0);

		imgDemo = (ImageView) layout.findViewById(R.id.imgDemo);
		imgDemo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				// GestureFragment receives the flag as the string "true" under the same key that
				// MyCamera reads.
				args.putString(AppUtils.IS_DEMO, "true");
				Fragment gestureFragment = new GestureFragment();
				gestureFragment.setArguments(args);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.realtabcontent, gestureFragment);
				// Kept on the back stack so that stopping the demo returns to this page.
				ft.addToBackStack(null);
				ft.commit();
			}
		});

		return layout;
	}
}
