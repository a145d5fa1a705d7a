/*
 * Shows the smile-to-stop setting with a demo. The toggle stores its state in the static
 * SmileAlarmPageFragment.smileStopSnooze: 0 means enabled and 1 means disabled, and the toggle's
 * initial state is read back from that same field. The back text swaps SmileAlarmPageFragment into
 * realtabcontent and puts the change on the back stack. The demo image opens MyCamera in demo
 * mode.
 */
package com.elnotor.dovealarm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elnotor.dovealarm.smiledetection.MyCamera;

public class SmileToStopDemoFragment extends Fragment {

	ImageView imgDemo;
	TextView enableTxt;
	TextView txt_addAlarm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root element's layout parameters from the XML are
		// not applied.
		View layout = LayoutInflater.from(getActivity()).inflate(
				R.layout.smiletostop, null);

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
				ft.addToBackStack(null);
				ft.commit();

			}
		});

		final ToggleButton enableBtn = (ToggleButton) layout
				.findViewById(R.id.toggleBtn);

		enableBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The encoding is inverted: checked stores 0 and unchecked stores 1.
				if (enableBtn.isChecked())
					SmileAlarmPageFragment.smileStopSnooze = 0;
				else
					SmileAlarmPageFragment.smileStopSnooze = 1;

			}
		});

		AppUtils.LOG("---- smiletostop ----- " + SmileAlarmPageFragment.smileStopSnooze);
		// Only the value 1 shows as off. Any other value, including 0, shows the toggle as
		// checked.
		if (SmileAlarmPageFragment.smileStopSnooze == 1)
			enableBtn.setChecked(false);
		else
			enableBtn.setChecked(true);

		imgDemo = (ImageView) layout.findViewById(R.id.imgDemo);

		imgDemo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), MyCamera.class);

				// The flag is passed as the string "true", not as a boolean extra.
				i.putExtra(AppUtils.IS_DEMO, "true");
				getActivity().startActivity(i);

			}
		});

		return layout;

	}
}
