/*
 * Lets the user pick an alarm tone from a list of toggle buttons and plays each chosen tone once
 * as a preview. The static mediaPlayer and current_btn are shared by every instance: a tap
 * releases the old player, unchecks the previously chosen button, stores the position in
 * SmileAlarmPageFragment.alarmTonePosition and plays the new tone. A new alarm starts with the
 * first tone checked, an existing one with the stored position. Going back, pausing, hiding or
 * destroying the view stops playback, and onDestroy also releases the player.
 */
package com.elnotor.dovealarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class AlarmToneFragment extends Fragment
{
	public static MediaPlayer mediaPlayer;
	/**
	 * Position drawn as checked on first display; a tap sets it to -1 so that selectedPosition
	 * alone decides which row is checked.
	 */
	int								currentChecked	= -1;
	static ToggleButton current_btn;
	private boolean isNew;
	public AlarmToneFragment()
	{
		
	}
	/**
	 * true makes the first tone start checked instead of the stored alarmTonePosition.
	 */
	public AlarmToneFragment(boolean isNew)
	{
		this.isNew = isNew;
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.repeat_days, null);

		TextView textview = (TextView) view.findViewById(R.id.txt_pageTitle);
		textview.setText(getResources().getString(R.string.alarmsound));
		textview.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT, getActivity()));

		final TextView txt_alarm_list = (TextView) view.findViewById(R.id.txt_alarm_list);
		txt_alarm_list.setTypeface(AppUtils.setTypeface(AppUtils.BOLD_FONT, getActivity()));
		txt_alarm_list.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(mediaPlayer!=null && mediaPlayer.isPlaying()){
					mediaPlayer.stop();
				}
				
				// The preview is stopped before leaving, since the player is static and would
				// otherwise keep playing after this screen has gone.
				getFragmentManager().popBackStackImmediate();
			}
		});
		
		if(isNew)
		{
			currentChecked = 0;
		}else
		{
			currentChecked = SmileAlarmPageFragment.alarmTonePosition;
		}
		
		ListView listView = (ListView) view.findViewById(R.id.listView);		
		listView.setAdapter(new AlarmSoundAdapter());		

		return view;
	}
	
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only once the view is on screen; the preview stops as soon as the fragment is
        // reported not visible to the user.
        if(this.isVisible())
        {
            System.out.println("UserVisibleHint " + isVisibleToUser);
            if (!isVisibleToUser && mediaPlayer != null)
            {
               mediaPlayer.stop();
            }
        }
	}
	@Override
	public void onPause()
	{
		super.onPause();
		System.out.println("ON PAUSE");
		if(mediaPlayer!=null && mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
	}
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if(mediaPlayer!=null && mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		// Cleared because the button belongs to the view that has just been destroyed, and a later
		// tap would otherwise try to uncheck it.
		current_btn = null;
		
	}
	
	@Override
	public void onDestroy()
	{		
		super.onDestroy();
		if(mediaPlayer!=null && mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		if(mediaPlayer!=null) mediaPlayer.release();
		// Nulling the field makes every later null check skip the released player.
		mediaPlayer = null;
	}
	
	public class AlarmSoundAdapter extends BaseAdapter
	{
		/**
		 * Row chosen by the last tap, or -1 before any tap.
		 */
		private int selectedPosition=-1;
		ArrayList<String>	alarmsoundnames	= new ArrayList<String>();
		SharedPreferences	prefs			= getActivity().getSharedPreferences("doveprefs", Context.MODE_PRIVATE);
		
		public AlarmSoundAdapter()
		{
			// The stored language "ar" picks Arabic tone names; a missing value counts as "en" and
			// gives the default list.
			if (prefs.getString("selected_language", "en").equals("ar"))
			{
				alarmsoundnames = AppUtils.getAlarmSoundsAr();
			}
			else
			{
				alarmsoundnames = AppUtils.getAlarmSounds();
			}
		}
		
		@Override
		public int getCount()
		{
			return alarmsoundnames.size();
		}

		@Override
		public Object getItem(int position)
		{
			return alarmsoundnames.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view;
			if (convertView == null)
				view = LayoutInflater.from(getActivity()).inflate(R.layout.alarmtone_item, null);
			else
				view = convertView;

			TextView name = (TextView) view.findViewById(R.id.dayName);
			name.setTypeface(AppUtils.setTypeface(AppUtils.REGULAR_FONT, getActivity()));
			name.setText(alarmsoundnames.get(position));
			final ToggleButton toggleBtn = ((ToggleButton) view.findViewById(R.id.toggleButton2));
			toggleBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Only a tap that leaves the toggle checked does anything.
					if (toggleBtn.isChecked())
					{
						if(mediaPlayer!= null && mediaPlayer.isPlaying()){
							mediaPlayer.stop();
						}
						// The old player is released before playSound creates a new one, so only
						// one player exists at a time.
						if(mediaPlayer!= null) mediaPlayer.release();
						
						AppUtils.LOG("---- currentbtn --- "+current_btn);
						if(current_btn!=null){
							AppUtils.LOG("---- uncehcking currentbtn --- "+position);
							current_btn.setChecked(false);
						}
						currentChecked = position;
						SmileAlarmPageFragment.alarmTonePosition = position;
						current_btn = toggleBtn;
						// Choosing any tone but the first clears isNew, so a rebuilt view shows
						// the stored position instead of tone 0.
						if(position!=0)
						{
							isNew = false;
						}
						playSound(position);
						
					}
				}
			});
			// For row 0 on a new alarm, the button is recorded as current so that the first tap on
			// another tone unchecks it.
			if(position == 0)
			{
				if(currentChecked == 0)
				{
				AppUtils.LOG("---- first button --- ");	
					if(current_btn==null){
						current_btn=toggleBtn;
					} 
				}
				
					
			}
			// currentChecked wins over selectedPosition; after tapping row 3, currentChecked is -1
			// and selectedPosition is 3, so only row 3 is drawn checked.
			if (position == currentChecked)
			{	
				AppUtils.LOG("---- setting currentbtn --- "+position);
				toggleBtn.setChecked(true);
			}else if(position == selectedPosition)
			{
				toggleBtn.setChecked(true);
			}
			else
				toggleBtn.setChecked(false);

			return view;
		}
		
	
		/**
		 * Plays the alarm sound
		 * @param position
		 */
		private void playSound(int position) {
			AppUtils.LOG("play sound");
			// Switching to selectedPosition and redrawing unchecks every other visible row,
			// including one checked only through currentChecked.
			currentChecked = -1;
			selectedPosition = position;
			notifyDataSetChanged();
			// A new player is made on each tap, after the previous one was released above. It plays
			// once and does not loop.
			mediaPlayer = MediaPlayer.create(getActivity(), AppUtils.getRawFiles(position));
	        mediaPlayer.setVolume(1, 1);
	        mediaPlayer.setLooping(false);
	        mediaPlayer.start();
		}
	}

}
